package com.cylara.analytics

/**
 * Represents the OneTrust age-related overrides.
 */
enum class OneTrustAgeOverride {
    /**
     * Corresponds to shouldForceOneTrustOptOut returning true.
     */
    FORCE_OPT_OUT,
    NONE
}
