package com.cylara.identity.mparticle.helpers

/**
 * Converts [Boolean] to a custom [String] value for MParticle
 * @return [String]
 */
internal val Boolean.asEventBoolean: String
    get() = when (this) {
        // Capitalised words rather than Kotlin's lowercase toString output.
        true -> "True"
        false -> "False"
    }

/**
 * Maps the authenticated state to the profile tier label; true always means the "Free" tier.
 */
internal val Boolean.asEventAuthentication: String
    get() = when (this) {
        true -> "Free"
        false -> "Unauthenticated"
    }
