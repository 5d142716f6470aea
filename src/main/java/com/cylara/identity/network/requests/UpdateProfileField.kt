/*
 * Lists the profile attributes an update can target. kotlinx.serialization writes each constant as
 * its @SerialName string, so LAST_NAME goes out as "sn" and ZIP_CODE as "serviceZip", not as the
 * Kotlin name.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UpdateProfileField(private val serialName: String) {
    @SerialName("none")
    UNKNOWN("none"),
    @SerialName("mail")
    MAIL("mail"),
    @SerialName("givenName")
    FIRST_NAME("givenName"),
    @SerialName("sn")
    LAST_NAME("sn"),
    @SerialName("gender")
    GENDER("gender"),
    @SerialName("birthYear")
    BIRTH_YEAR("birthYear"),
    @SerialName("serviceZip")
    ZIP_CODE("serviceZip"),
    @SerialName("password")
    PASSWORD("password"),
}
