package com.cylara.analytics

/**
 * Snapshot of age signal state for UI/status displays.
 */
data class AgeSignalsSnapshot(
    val resolutionState: AgeSignalResolutionState,
    val classification: AgeAudienceClassification,
    val debugDisplayValue: String,
    val installId: String? = null,
    val userStatus: Int? = null
)
