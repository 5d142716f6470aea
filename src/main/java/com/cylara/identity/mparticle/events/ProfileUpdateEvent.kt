/*
 * Describes a profile edit as a UserPreference event derived entirely from the list of update
 * operations. toMap emits one Update flag per tracked field, a timestamp taken each time it is
 * called, and the raw gender and name values only for fields that changed. attributeChanges turns
 * gender, names, zip code and birth year into user attribute values. Both rely on findField, which
 * takes the first operation for a field, so a later duplicate for the same field is ignored.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.helpers.asEventBoolean
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.network.requests.UpdateProfileField
import com.cylara.identity.network.requests.UpdateProfileOperation
import kotlinx.datetime.Clock

internal class ProfileUpdateEvent(
    private val sdkContext: IDMContext,
    private val authParams: AuthenticationEventParams,
    private val operations: List<UpdateProfileOperation>,
) : EventWithAttributeChange {
    override val name: String
        get() = "Profile Update"

    override val type: EventType
        get() = EventType.UserPreference

    // Value entries are only included when the matching field was updated
    override fun toMap(): Map<String, String?> = listOfNotNull(
        "Gender Update" to operations.hasUpdateField(UpdateProfileField.GENDER).asEventBoolean,
        ("\$Gender" to operations.findField(UpdateProfileField.GENDER).stringValue()).takeIf { operations.hasUpdateField(UpdateProfileField.GENDER) },
        "Profile Update Date" to Clock.System.now().toString(),
        "Phone Number Update" to false.asEventBoolean,
        "DOB Update" to operations.hasUpdateField(UpdateProfileField.BIRTH_YEAR).asEventBoolean,
        "Platform" to Platform.name(),
        "Email Update" to operations.hasUpdateField(UpdateProfileField.MAIL).asEventBoolean,
        "Profile" to true.asEventAuthentication,
        "Product" to sdkContext.product,
        "Password Update" to operations.hasUpdateField(UpdateProfileField.PASSWORD).asEventBoolean,
        "Page Name" to authParams.pageName.eventName,
        "Zip Code Update" to operations.hasUpdateField(UpdateProfileField.ZIP_CODE).asEventBoolean,
        "Page Type" to authParams.pageName.pageType.eventName,
        "First Name Update" to operations.hasUpdateField(UpdateProfileField.FIRST_NAME).asEventBoolean,
        ("\$FirstName" to operations.findField(UpdateProfileField.FIRST_NAME).stringValue()).takeIf { operations.hasUpdateField(UpdateProfileField.FIRST_NAME) },
        "Last Name Update" to operations.hasUpdateField(UpdateProfileField.LAST_NAME).asEventBoolean,
        ("\$LastName" to operations.findField(UpdateProfileField.LAST_NAME).stringValue()).takeIf { operations.hasUpdateField(UpdateProfileField.LAST_NAME) },
    ).toMap()

    /**
     * Email and password updates produce no attribute change, and birth year maps to User DOB.
     * Example: a single IntOperation on BIRTH_YEAR with value 1990 yields only User DOB set to
     * 1990.
     */
    override fun attributeChanges(): Map<String, String> =
        listOfNotNull(
            operations.findField(UpdateProfileField.GENDER)
                ?.let { MParticleUserAttribute.UserGender.attributeName to it.stringValue() },
            operations.findField(UpdateProfileField.FIRST_NAME)
                ?.let { MParticleUserAttribute.UserFirstName.attributeName to it.stringValue() },
            operations.findField(UpdateProfileField.LAST_NAME)
                ?.let { MParticleUserAttribute.UserLastName.attributeName to it.stringValue() },
            operations.findField(UpdateProfileField.ZIP_CODE)
                ?.let { MParticleUserAttribute.UserZipCode.attributeName to it.stringValue() },
            operations.findField(UpdateProfileField.BIRTH_YEAR)
                ?.let { MParticleUserAttribute.UserDOB.attributeName to it.stringValue() },
        ).toMap()

    private fun List<UpdateProfileOperation>.hasUpdateField(field: UpdateProfileField) =
        findField(field) != null

    /**
     * A linear scan that returns the first matching operation or null. An empty list gives null
     * for every field, so every flag is false and attributeChanges is empty.
     */
    private fun List<UpdateProfileOperation>.findField(field: UpdateProfileField) =
        firstOrNull { it.field == field }

    /**
     * The when has no else branch, so it compiles only while StringOperation and IntOperation are
     * the only subtypes. A new operation type needs its own branch here.
     */
    private fun UpdateProfileOperation?.stringValue() = when (this) {
        // In toMap the value is computed before takeIf discards the pair, so this literal is built
        // but never emitted there. attributeChanges never reaches it because of its ?.let.
        null -> "null"
        is UpdateProfileOperation.StringOperation -> this.value
        is UpdateProfileOperation.IntOperation -> this.value.toString()
    }

}
