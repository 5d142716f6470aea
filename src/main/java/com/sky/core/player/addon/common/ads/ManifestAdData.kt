package com.sky.core.player.addon.common.ads

/**
 * Represents manifest interstitial data.
 *
 * @param periodId Indicates ID for interstitial MPD event.
 * @param startTimeMs Indicates start time of Period in manifest.
 * @param durationMs Indicates duration of Period in manifest.
 * @param eventData Serialized event data.
 */
data class ManifestAdData(
    val periodId: String,
    val startTimeMs: Long,
    val durationMs: Long,
    val eventData: String,
)
