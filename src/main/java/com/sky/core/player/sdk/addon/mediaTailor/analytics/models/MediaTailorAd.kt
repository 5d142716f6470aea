/*
 * Holds one ad as described by a MediaTailor tracking payload and turns it into the Freewheel-side
 * VastAdData model. Its fields are filled by kotlinx deserialization. makeVastAd is the only
 * behaviour: it parses the skip offset, merges extensions with ad verifications, chooses which id
 * to expose, and flattens tracking events and companion data into the result.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.getAdVerificationData
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable

@Serializable
internal data class MediaTailorAd(
    val adId: String,
    val vastAdId: String,
    val startTimeInSeconds: Double,
    val durationInSeconds: Double,
    private val trackingEvents: List<TrackingEvent>,
    private val adParameters: String? = null,
    private val adSystem: String? = null,
    private val adTitle: String? = null,
    private val adVerifications: List<AdVerification>? = null,
    private val companionAds: List<CompanionAd>? = null,
    private val creativeId: String? = null,
    private val creativeSequence: String? = null,
    private val duration: String? = null,
    private val extensions: List<Extension>? = null,
    private val skipOffset: String? = null,
    private val startTime: String? = null,
    private val mediaFile: String? = null,
) {
    /**
     * Builds a fresh VastAdData on each call. Ads with no skipOffset, tracking parse results or
     * companions yield null or empty values rather than failing.
     */
    fun makeVastAd(
        positionWithinBreak: AdPosition,
        platformName: String,
        vastIdOverride: Boolean,
    ): VastAdData {
        // skipOffset must split into exactly three integer parts, so "00:01:30" works but
        // "00:00:05.500" drops its last part, leaves two, and gives null.
        val skipOffsetInMs =
            skipOffset?.split(":")
                ?.mapNotNull { it.toIntOrNull() }
                ?.takeIf { it.size == 3 }
                ?.run {
                    // The result is made relative to startTimeInSeconds: "00:01:30" with a start
                    // of 80 gives 10 s, or 10000 ms. A negative result gives null.
                    val skipOffsetInSeconds =
                        this[0].toDuration(DurationUnit.HOURS).toDouble(DurationUnit.SECONDS) +
                                this[1].toDuration(DurationUnit.MINUTES)
                                    .toDouble(DurationUnit.SECONDS) +
                                this[2].toDouble()

                    (skipOffsetInSeconds - startTimeInSeconds).takeIf { it >= 0 }
                        ?.toDuration(DurationUnit.SECONDS)?.inWholeMilliseconds
                }
        // Ad verifications are appended to the extensions only when the extensions
        // don't already carry ad verification data.
        val adVerifications =
            adVerifications?.mapNotNull { it.adVerificationExtension }
                ?: emptyList()
        // Extensions that don't parse are dropped through mapNotNull.
        val extensions =
            extensions?.mapNotNull { it.parsedExtension }
                ?: emptyList()
        val extensionsOrAdVerifications =
            if (extensions.getAdVerificationData().isNotEmpty()) extensions
            else extensions + adVerifications
        // When vastIdOverride is false the VAST id is used, otherwise the MediaTailor adId is
        // used.
        val adId = if (!vastIdOverride) vastAdId else adId

        // durationInMs truncates to whole milliseconds, so 15.5 s gives 15500. brightlineData
        // comes from the first companion that produces any.
        return VastAdData(
            adId = adId,
            trackingEvents = trackingEvents.flatMap { it.parsedTracking }.toMutableList(),
            name = adTitle,
            system = adSystem,
            duration = durationInSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
            streamUrl = mediaFile,
            positionWithinAdBreak = positionWithinBreak,
            streamFormat = null,
            clickUrl = null,
            skipOffset = skipOffsetInMs,
            creativeId = creativeId,
            extensions = extensionsOrAdVerifications,
            brightlineData = companionAds?.mapNotNull { it.brightlineData(platformName) }?.firstOrNull(),
        )
    }
}
