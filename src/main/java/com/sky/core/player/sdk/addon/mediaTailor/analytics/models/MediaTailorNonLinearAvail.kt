/*
 * Models a MediaTailor avail of non-linear ads and converts it into three VMAP-facing shapes:
 * non-linear ad data, companion ad break data, or a double-box MediaTailorAvail. Each conversion
 * maps every entry of nonLinearAdsList and carries the break-level tracking events into the
 * result.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.shared.utils.toIso8601Duration
import kotlin.time.DurationUnit
import kotlinx.serialization.Serializable

@Serializable
internal data class MediaTailorNonLinearAvail(
    val nonLinearAdsList: List<MediaTailorNonLinearAds>,
    private val adBreakTrackingEvents: List<MediaTailorAdBreakTrackingEvent>,
    val availId: String,
    private val startTime: String?,
    private val startTimeInSeconds: Double,
    private val availProgramDateTime: String? = null,
) {
    /**
     * True only when the list is non-empty and every ad is a frame ad, because all on an empty
     * list would otherwise return true.
     */
    fun isFrameAdBreak(): Boolean = nonLinearAdsList.isNotEmpty() && nonLinearAdsList.all { it.isFrameAd() }

    /** A break with at least one ad shown while playback is paused. */
    val isPauseAdBreak: Boolean
        get() = nonLinearAdsList.any { ads -> ads.nonLinearAdList.any { it.isAdsOnPause } }

    fun isDoubleBoxAdBreak(): Boolean = nonLinearAdsList.isNotEmpty() && nonLinearAdsList.all { it.isDoubleBoxAd() }

    /**
     * Substituting one empty ad means conversion is attempted even for an empty avail, but
     * mapNotNull drops any ad whose conversion yields null, so the result can still be empty.
     */
    fun makeVmapNonLinearAdDataList(): List<VmapNonLinearAdData> {
        // if the ad list is empty, create one empty nonLinearAd
        val nonLinearAdsList = nonLinearAdsList.ifEmpty {
            listOf(MediaTailorNonLinearAds(emptyList(), emptyList()))
        }
        return nonLinearAdsList.mapNotNull {
            it.makeVmapNonLinearAdData(availId, adBreakTrackingEvents)
        }
    }

    fun makeVmapCompanionAdBreakData(): VmapCompanionAdBreakData {
        val vmapCompanionAdDataList = nonLinearAdsList.map { it.makeVmapCompanionAdData() }
        val companionTrackingEvents = vmapCompanionAdDataList.flatMap { it.trackingEvents }
        val returnTrackingEvents = adBreakTrackingEvents.flatMap { it.vmapTrackingEvents }
        // Companion events are passed first and break-level events second, and the shared
        // MediaTailorAvail helper merges them without duplicates.
        val allEvents = MediaTailorAvail.combineAndDeDuplicateTrackingEvents(companionTrackingEvents, returnTrackingEvents)
        return VmapCompanionAdBreakData(
            availId = this.availId,
            availProgramDateTime = this.availProgramDateTime,
            startTime = this.startTime,
            startTimeInSeconds = this.startTimeInSeconds,
            trackingEvents = allEvents,
            ads = vmapCompanionAdDataList.toMutableList(),
        )
    }

    fun toDoubleBoxMediaTailorAvail(): MediaTailorAvail {
        // Uses the ISO 8601 startTime converted to seconds, and falls back to startTimeInSeconds
        // when startTime is null or fails to parse.
        val doubleBoxAvailStartTimeInSeconds = startTime?.let(::toParsedIso8601InSeconds) ?: startTimeInSeconds
        val nonLinearAds = nonLinearAdsList.map { mtNonLinearAd ->
            mtNonLinearAd.toMediaTailorAd(
                startTimeInSeconds = doubleBoxAvailStartTimeInSeconds,
                startTime = startTime.orEmpty(),
            )
        }
        // Here the avail's program date-time comes from startTime, not from the stored
        // availProgramDateTime field.
        val availProgramDateTime = startTime ?: ""
        return MediaTailorAvail(
            ads = nonLinearAds,
            adBreakTrackingEvents = adBreakTrackingEvents,
            nonLinearAdsList = emptyList(),
            availId = availId,
            durationInSeconds = nonLinearAdsList.sumOf { ad ->
                val firstDoubleBoxAd = ad.nonLinearAdList.firstOrNull()
                // Only the first nonLinearAd of each ad counts: its ISO 8601 duration, else its
                // durationInSeconds, else 0. For example, ads whose first entries give 10 s parsed
                // and 5 from durationInSeconds sum to 15.0.
                firstDoubleBoxAd?.duration?.let { parsedIso8601 ->
                    toParsedIso8601InSeconds(parsedIso8601)
                } ?: ad.nonLinearAdList.firstOrNull()?.durationInSeconds?.toDouble() ?: 0.0
            },
            startTime = availProgramDateTime,
            startTimeInSeconds = doubleBoxAvailStartTimeInSeconds,
            isDoubleBoxAdBreak = true,
        )
    }

    /**
     * Returns null when the string does not parse as an ISO 8601 duration, so callers can fall
     * back with ?:.
     */
    private fun toParsedIso8601InSeconds(iso8601: String): Double? =
        iso8601.toIso8601Duration()?.toDouble(DurationUnit.SECONDS)
}
