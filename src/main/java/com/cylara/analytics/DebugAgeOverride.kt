package com.cylara.analytics

/**
 * Developer override for age classification.
 */
enum class DebugAgeOverride {
    /**
     * NONE must stay the name stored by default, since getDebugAgeOverride falls back to it.
     */
    NONE,
    UNDER_18,
    ADULT,
    UNKNOWN
}
