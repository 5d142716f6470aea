/*
 * Request body for creating a profile with email and password. In the encoded JSON, firstName is
 * sent as givenName, lastName as sn and zipCode as serviceZip.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class CreateProfileWithEmailRequest(
    private val mail: String,
    private val password: String,
    private val userName: String,
    private val gender: String? = null,
    private val birthYear: Int? = null,
    @SerialName("givenName")
    private val firstName: String? = null,
    @SerialName("sn")
    private val lastName: String? = null,
    @SerialName("serviceZip")
    private val zipCode: String? = null,
)
