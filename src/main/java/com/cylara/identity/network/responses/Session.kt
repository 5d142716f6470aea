/*
 * Serializable session pairing a decoded Profile with its token id.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val profile: Profile,
    val tokenId: String
)
