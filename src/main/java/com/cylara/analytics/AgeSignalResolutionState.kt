package com.cylara.analytics

/**
 * Lifecycle state for age signal results.
 */
enum class AgeSignalResolutionState {
    /**
     * Initial state until refresh runs; UNAVAILABLE and ERROR are never set here.
     */
    NOT_REQUESTED,
    RESOLVED,
    NOT_ELIGIBLE,
    UNAVAILABLE,
    ERROR
}
