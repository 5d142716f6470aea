/*
 * Turns profile data into two outgoing forms. generateUpdateOperations compares an edited profile
 * (the receiver) with the original and builds one REPLACE operation for each changed field. The
 * fields are checked in a fixed order: first name, last name, mail, zip, gender, birth year.
 * asMParticleAttributes maps five profile values to attribute names and passes each through
 * orNone.
 */
package com.cylara.identity.ext

import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.network.requests.UpdateProfileField
import com.cylara.identity.network.requests.UpdateProfileOperation
import com.cylara.identity.network.requests.UpdateProfileOperationType
import com.cylara.identity.network.responses.Profile

private fun String?.isNotNullOrBlank(): Boolean {
    return !this.isNullOrBlank()
}

/**
 * A change to null or blank is never emitted, so clearing a field produces no operation. With
 * original givenName "Ann", an edit to "" adds nothing, while "Anna" adds one FIRST_NAME REPLACE
 * carrying "Anna". Identical profiles give an empty list.
 */
fun Profile.generateUpdateOperations(original: Profile): List<UpdateProfileOperation> {
    val updates = mutableListOf<UpdateProfileOperation>()
    if (original.givenName != this.givenName && this.givenName.isNotNullOrBlank()) {
        updates.add(
            UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.FIRST_NAME,
                this.givenName.toString()
            )
        )
    }
    if (original.sn != this.sn && this.sn.isNotNullOrBlank()) {
        updates.add(
            UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.LAST_NAME,
                this.sn.toString()
            )
        )
    }
    if (original.mail != this.mail && this.mail.isNotNullOrBlank()) {
        updates.add(
            UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.MAIL,
                this.mail
            )
        )
    }
    if (original.serviceZip != this.serviceZip && this.serviceZip.isNotNullOrBlank()) {
        updates.add(
            UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.ZIP_CODE,
                this.serviceZip.toString()
            )
        )
    }
    if (original.gender != this.gender && this.gender.isNotNullOrBlank()) {
        updates.add(
            UpdateProfileOperation.StringOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.GENDER,
                this.gender.toString()
            )
        )
    }
    // Birth year is numeric, so only null is excluded, and the value is sent as an IntOperation
    // instead of a string.
    if (original.birthYear != this.birthYear && this.birthYear != null) {
        updates.add(
            UpdateProfileOperation.IntOperation(
                UpdateProfileOperationType.REPLACE,
                UpdateProfileField.BIRTH_YEAR,
                this.birthYear as Int
            )
        )
    }

    return updates
}

/**
 * A missing birth year becomes null before orNone, so all five keys are present whatever the
 * profile holds.
 */
fun Profile.asMParticleAttributes(): Map<String, String> = mapOf(
    MParticleUserAttribute.UserGender.attributeName to this.gender.orNone(),
    MParticleUserAttribute.UserFirstName.attributeName to this.givenName.orNone(),
    MParticleUserAttribute.UserLastName.attributeName to this.sn.orNone(),
    MParticleUserAttribute.UserZipCode.attributeName to this.serviceZip.orNone(),
    MParticleUserAttribute.UserDOB.attributeName to this.birthYear?.toString().orNone()
)
