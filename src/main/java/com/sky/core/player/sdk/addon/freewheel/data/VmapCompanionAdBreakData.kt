/*
 * Wraps a VMAP companion ad break and converts it, together with each of its companion ads, into
 * the shared CompanionAdBreakData.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.metadata.Tracking

internal data class VmapCompanionAdBreakData(
    private val availId: String,
    private val availProgramDateTime: String?,
    private val startTime: String?,
    val startTimeInSeconds: Double,
    val trackingEvents: List<Tracking>,
    val ads: List<VmapCompanionAdData>
) {
    /**
     * Computed once at construction as the sum of each ad's Float seconds widened to Double. An
     * empty ads list gives 0.0.
     */
    val durationInSeconds = ads.sumOf { it.durationInSeconds.toDouble() }

    fun toCompanionAdBreakData(): CompanionAdBreakData {
        return CompanionAdBreakData(
            identifier = availId,
            availProgramDateTime = availProgramDateTime,
            startTime = startTime,
            startTimeInSeconds = startTimeInSeconds,
            trackingEvents = trackingEvents,
            ads = ads.map { it.toCompanionAdData() }
        )
    }
}
