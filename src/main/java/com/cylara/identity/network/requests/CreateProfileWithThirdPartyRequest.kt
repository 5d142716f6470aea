/*
 * Request body for creating a profile after a third-party sign-in, with every field optional. In
 * the encoded JSON, email, firstName, lastName and zipCode are sent as mail, givenName, sn and
 * serviceZip.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class CreateProfileWithThirdPartyRequest(
    @SerialName("mail")
    private val email: String? = null,
    private val gender: String? = null,
    private val birthYear: Int? = null,
    @SerialName("givenName")
    private val firstName: String? = null,
    @SerialName("sn")
    private val lastName: String? = null,
    @SerialName("serviceZip")
    private val zipCode: String? = null,
)
