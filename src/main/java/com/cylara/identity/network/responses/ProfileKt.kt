/*
 * Checks a Profile against a field configuration by mapping each visible known field to its value,
 * or null when missing; any null means incomplete.
 */
@file:JvmName("ProfileKt")

package com.cylara.identity.network.responses

import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.FirstPartyDataInputField

// A profile is complete when every visible, known field in the configuration has a usable value.
internal fun Profile.isComplete(config: List<DataInputFieldConfiguration>): Boolean {
    val dataToVerify = config.filter { field ->
        field.field != FirstPartyDataInputField.UNKNOWN && field.visible
    }.map { field ->
        when (field.field) {
            FirstPartyDataInputField.FIRST_NAME -> this.givenName.takeUnless { it.isNullOrEmpty() }
            FirstPartyDataInputField.LAST_NAME -> this.sn.takeUnless { it.isNullOrEmpty() }
            // Both a null and a 0 birth year count as missing.
            FirstPartyDataInputField.BIRTH_YEAR -> this.birthYear.takeUnless { it == 0 }
            FirstPartyDataInputField.ZIPCODE -> this.serviceZip.takeUnless { it.isNullOrEmpty() }
            // A gender of "unknown" counts as missing, like null or empty.
            FirstPartyDataInputField.GENDER -> this.gender.takeUnless { it.isNullOrEmpty() || it == "unknown" }
            FirstPartyDataInputField.UNKNOWN -> null
        }
    }

    // No fields to check yields true; e.g. values ["Ana", null] yield false.
    return dataToVerify.takeIf { it.isNotEmpty() }?.none { it == null } ?: true
}
