package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
class AppleAuthenticationConfig(
    val clientId: String,
    val redirectUri: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppleAuthenticationConfig) return false

        if (clientId != other.clientId) return false
        if (redirectUri != other.redirectUri) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clientId.hashCode()
        result = 31 * result + redirectUri.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppleAuthenticationConfig(clientId=$clientId, redirectUri=$redirectUri)"
    }
}
