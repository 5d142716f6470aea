/*
 * Bundles an ad break's identifier, start times, tracking events and companion ads as read-only
 * fields.
 */
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.metadata.Tracking

data class CompanionAdBreakData(
    val identifier: String,
    val availProgramDateTime: String?,
    val startTime: String?,
    val startTimeInSeconds: Double,
    val trackingEvents: List<Tracking>,
    val ads: List<CompanionAdData>
)
