/*
 * Pairs one first-party input field with flags for whether it is shown and whether it is required.
 */
package com.cylara.identity.model

import kotlinx.serialization.Serializable

@Serializable
public data class DataInputFieldConfiguration(
    val field: FirstPartyDataInputField,
    val visible: Boolean,
    val required: Boolean
)
