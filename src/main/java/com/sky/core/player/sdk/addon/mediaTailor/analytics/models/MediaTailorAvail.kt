/*
 * Turns one MediaTailor ad avail, deserialized with kotlinx.serialization, into a VmapAdBreak.
 * Each ad becomes a VAST ad placed within the break, ad and break tracking events are merged into
 * one list, and second values become milliseconds. The companion helper merges any number of
 * tracking lists and removes repeated url and event type pairs.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable

@Serializable
internal data class MediaTailorAvail(
    val ads: List<MediaTailorAd>,
    private val adBreakTrackingEvents: List<MediaTailorAdBreakTrackingEvent>,
    private val nonLinearAdsList: List<MediaTailorNonLinearAds>,
    val availId: String,
    private val duration: String? = null,
    private val durationInSeconds: Double? = null,
    val startTime: String,
    private val startTimeInSeconds: Double,
    private val isDoubleBoxAdBreak: Boolean = false
) {

    fun vmapAdBreak(platformName: String, vastIdOverride: Boolean = false): VmapAdBreak {
        // A start of exactly 0.0 or below counts as pre-roll and any later start as mid-roll, so
        // post-roll is never chosen here.
        val position =
            if (startTimeInSeconds > 0.0) AdPositionType.MidRoll else AdPositionType.PreRoll

        // Each ad gets its index and the ad count, so the second of three ads gets AdPosition(1,
        // 3, position).
        val vastAdList = ads.mapIndexed { index, mediaTailorAd ->
            mediaTailorAd.makeVastAd(
                positionWithinBreak = AdPosition(index, ads.size, position),
                platformName = platformName,
                vastIdOverride = vastIdOverride,
            )
        }

        // ad tracking events first, then ad break events that are not already present
        val combinedTrackingEvents = vastAdList.flatMap { it.trackingEvents }.toMutableList()
        for (event in adBreakTrackingEvents.flatMap { it.vmapTrackingEvents }) {
            // contains compares whole events by equality, so a break event equal to an ad event is
            // skipped, while repeats among the ad events stay.
            if (!combinedTrackingEvents.contains(event)) {
                combinedTrackingEvents.add(event)
            }
        }

        // The break itself always reports AdPosition(0, 1, position). A missing durationInSeconds
        // gives 0 ms, and a start of 12.5 s gives 12500 ms.
        return VmapAdBreak(
            identifier = availId,
            trackingEvents = combinedTrackingEvents,
            ads = vastAdList,
            totalDuration = durationInSeconds?.toDuration(DurationUnit.SECONDS)?.inWholeMilliseconds ?: 0L,
            positionWithinStream = AdPosition(0, 1, position),
            startTime = startTimeInSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
            isDoubleBoxAdBreak = isDoubleBoxAdBreak
        )
    }

    companion object {

        /*
        combine all given tracking events into one list
        and de-duplicate the list
         */
        internal fun combineAndDeDuplicateTrackingEvents(
            vararg trackingEvents: List<Tracking>,
        ): List<Tracking> {
            val combinedTrackingEvents = mutableListOf<Tracking>()
            for (events in trackingEvents) {
                combinedTrackingEvents.addAll(events)
            }

            val deDuplicatedTrackingEvents = mutableListOf<Tracking>()
            // iterating reversed keeps the last occurrence of each url and event type pair
            for (event in combinedTrackingEvents.asReversed()) {
                // Only url and eventType are compared, and none rescans the result for every
                // event. The output is in reverse input order: lists [A1, B] and [A2], with A1 and
                // A2 matching, give [A2, B].
                if (deDuplicatedTrackingEvents.none { it.url == event.url && it.eventType == event.eventType }) {
                    deDuplicatedTrackingEvents.add(event)
                }
            }
            return deDuplicatedTrackingEvents
        }
    }
}
