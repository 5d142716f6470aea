/*
 * Names the optional first-party input fields together with the exact strings used when encoding
 * them. UNKNOWN takes any string that does not match.
 */
package com.cylara.identity.model

import kotlinx.serialization.Serializable

@Serializable(with = FirstPartyDataInputFieldSerializer::class)
public enum class FirstPartyDataInputField(public val serialName: String) {
    UNKNOWN("unknown"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    BIRTH_YEAR("birthYear"),
    GENDER("gender"),
    /**
     * This serial name is all lowercase, unlike the camelCase names above it.
     */
    ZIPCODE("zipcode")
}
