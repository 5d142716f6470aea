/*
 * Holds the Apple sign-in settings (client id, redirect URI and authorization page URL) as a
 * serializable value; equals and hashCode compare all three fields, while toString leaves out
 * authorizeUrl.
 */
package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
class AppleAuthenticationConfig(
    val clientId: String,
    val redirectUri: String,
    /** The sign-in page; a setting so that a test or a staging host can stand in for Apple's. */
    val authorizeUrl: String = "https://appleid.apple.com/auth/authorize",
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppleAuthenticationConfig) return false

        if (clientId != other.clientId) return false
        if (redirectUri != other.redirectUri) return false
        if (authorizeUrl != other.authorizeUrl) return false

        return true
    }

    /**
     * Folds the three field hashes with the multiplier 31 over the same fields equals checks, so
     * equal configs always hash alike.
     */
    override fun hashCode(): Int {
        var result = clientId.hashCode()
        result = 31 * result + redirectUri.hashCode()
        result = 31 * result + authorizeUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppleAuthenticationConfig(clientId=$clientId, redirectUri=$redirectUri)"
    }
}
