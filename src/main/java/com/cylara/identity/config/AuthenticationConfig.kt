/*
 * Groups the Google and Apple sign-in settings into one serializable config; equals and hashCode
 * delegate to both nested configs, so two instances match only when each provider's settings
 * match, and toString embeds their own strings.
 */
package com.cylara.identity.config

import kotlinx.serialization.Serializable

@Serializable
class AuthenticationConfig(
    val google: GoogleAuthenticationConfig,
    val apple: AppleAuthenticationConfig,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthenticationConfig) return false

        if (google != other.google) return false
        if (apple != other.apple) return false

        return true
    }

    override fun hashCode(): Int {
        var result = google.hashCode()
        result = 31 * result + apple.hashCode()
        return result
    }

    override fun toString(): String {
        return "AuthenticationConfig(google=$google, apple=$apple)"
    }
}
