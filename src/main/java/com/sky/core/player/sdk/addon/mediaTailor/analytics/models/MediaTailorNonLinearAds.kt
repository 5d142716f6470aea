/*
 * Converts a parsed set of MediaTailor non-linear ads into the VMAP data types used by the
 * freewheel addon, and into a MediaTailorAd summary. The first ad in the list supplies identity
 * fields, pause ads with a static resource become non-linear creatives, and a non-pause ad with a
 * static resource becomes companion data. Ad-break tracking events are appended after the ad's own
 * tracking events.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdCreative
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.addon.common.metadata.Tracking
import kotlinx.serialization.Serializable

@Serializable
internal data class MediaTailorNonLinearAds(
    val nonLinearAdList: List<MediaTailorNonLinearAd>,
    val trackingEvents: List<TrackingEvent>,
    val extensions: List<Extension>? = null
) {
    fun isFrameAd(): Boolean {
        return nonLinearAdList.any { it.isFrameAd }
    }

    fun isDoubleBoxAd(): Boolean {
        return nonLinearAdList.any { it.isDoubleBoxAd }
    }

    fun makeVmapNonLinearAdData(availId: String, adBreakTrackingEvents: List<MediaTailorAdBreakTrackingEvent>): VmapNonLinearAdData? {
        val vmapNonLinearAdData = when {
            // If both lists are empty there is nothing to report, so null is returned; with ads
            // empty but break events present, a placeholder titled by availId still carries the
            // break tracking.
            nonLinearAdList.isEmpty() && adBreakTrackingEvents.isEmpty() -> null
            nonLinearAdList.isEmpty() -> VmapNonLinearAdData(adId = availId, name = availId)
            else -> {
                // Only the first ad supplies id, title and system, but tracking flattens every
                // TrackingEvent's parsedTracking; creatives start as a mutable list so the step
                // below can append to it.
                val nonLinearAd = nonLinearAdList.firstOrNull()

                nonLinearAd?.let {
                    VmapNonLinearAdData(
                        adId = it.adId,
                        name = it.adTitle,
                        system = it.adSystem,
                        trackingEvents = trackingEvents.flatMap { trackingEvent -> trackingEvent.parsedTracking }.toMutableList(),
                        creatives = mutableListOf()
                    )
                }
            }
        }
        // This also runs for the placeholder, where the loop adds nothing and only break tracking
        // is appended.
        vmapNonLinearAdData?.let {
            nonLinearAdList.forEach { nonLinearAd ->
                if (nonLinearAd.isAdsOnPause) {
                    makeVmapNonLinearAdCreative(nonLinearAd)?.let { vmapNonLinearAdCreative ->
                        it.creatives.add(vmapNonLinearAdCreative)
                    }
                }
            }

            it.trackingEvents.addAll(makeVmapAdBreakTrackingEvents(adBreakTrackingEvents))
        }

        return vmapNonLinearAdData
    }

    fun makeVmapCompanionAdData(): VmapCompanionAdData {
        // Throws IllegalStateException when no non-pause ad has a static resource.
        return checkNotNull(nonLinearAdList.firstOrNull { !it.isAdsOnPause && it.staticResource != null }).makeVmapCompanionAdData(trackingEvents)
    }

    fun toMediaTailorAd(startTimeInSeconds: Double, startTime: String): MediaTailorAd {
        return MediaTailorAd(
            adId = nonLinearAdList.firstOrNull()?.adId.orEmpty(),
            vastAdId = nonLinearAdList.firstOrNull()?.adId.orEmpty(),
            adSystem = nonLinearAdList.firstOrNull()?.adSystem.orEmpty(),
            startTimeInSeconds = startTimeInSeconds,
            durationInSeconds = nonLinearAdList.firstOrNull()?.durationInSeconds?.toDouble() ?: 0.0,
            duration = nonLinearAdList.firstOrNull()?.duration,
            trackingEvents = trackingEvents,
            adParameters = nonLinearAdList.firstOrNull()?.adParameters,
            adTitle = nonLinearAdList.firstOrNull()?.adTitle,
            creativeId = nonLinearAdList.firstOrNull()?.creativeId,
            creativeSequence = nonLinearAdList.firstOrNull()?.creativeSequence,
            startTime = startTime,
            extensions = this@MediaTailorNonLinearAds.extensions
        )
    }

    companion object {

        /**
         * Flattens each break event's VMAP events in input order.
         */
        fun makeVmapAdBreakTrackingEvents(adBreakTrackingEvents: List<MediaTailorAdBreakTrackingEvent>): List<Tracking> {
            val vmapTrackingEvents = mutableListOf<Tracking>()
            adBreakTrackingEvents.forEach {
                vmapTrackingEvents.addAll(it.vmapTrackingEvents)
            }
            return vmapTrackingEvents
        }

        fun makeVmapNonLinearAdCreative(nonLinearAd: MediaTailorNonLinearAd): VmapNonLinearAdCreative? {
            // Returns null when there is no static resource, so such ads add no creative.
            return if (nonLinearAd.staticResource != null) {
                VmapNonLinearAdCreative(
                    url = nonLinearAd.staticResource!!,
                    type = nonLinearAd.staticResourceCreativeType,
                    width = nonLinearAd.width,
                    height = nonLinearAd.height,
                    clickUrl = nonLinearAd.clickTracking
                )
            } else {
                null
            }
        }
    }
}
