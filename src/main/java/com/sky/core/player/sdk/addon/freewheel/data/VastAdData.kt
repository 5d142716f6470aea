/*
 * Turns a parsed VAST ad into the player's AdData. translateVastRawAd fills the mutable fields
 * from the ad's InLine element and its creatives, and it appends tracking events for errors,
 * impressions, creative events and clicks. toAdData then snapshots the fields into an AdData. The
 * advertiser, ad tag URL, verification, Conviva and Hulu values are not stored. They are read from
 * the current extensions whenever toAdData runs.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdVerificationData
import com.sky.core.player.addon.common.internal.util.getTimeInMillis
import com.sky.core.player.addon.common.internal.util.zeroBasedIndex
import com.sky.core.player.addon.common.metadata.BrightlineData
import com.sky.core.player.addon.common.metadata.ConvivaAdInsights
import com.sky.core.player.addon.common.metadata.Creative
import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.metadata.HuluCCR
import com.sky.core.player.addon.common.metadata.InLine
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.metadata.VastRawAd
import com.sky.core.player.addon.common.metadata.freewheelExtension

internal data class VastAdData(
    val adId: String,
    val trackingEvents: MutableList<Tracking> = mutableListOf(),
    var name: String? = null,
    var system: String? = null,
    var duration: Long = 0L,
    var streamUrl: String? = null,
    var positionWithinAdBreak: AdPosition? = null,
    var streamFormat: String? = null,
    var clickUrl: String? = null,
    var skipOffset: Long? = null,
    private var creativeId: String? = null,
    private var creativeAdId: String? = null,
    var extensions: List<Extension> = emptyList(),
    var brightlineData: BrightlineData? = null
) {

    /**
     * Both values are looked up by parameter name in the Freewheel extension's creative
     * parameters, and they are null when the extension or the name is absent.
     */
    private val adTagUrl: String? get() = extensions.freewheelExtension?.creativeParameterList?.find { it.name == "ccr_measurement" }?.value
    private val advertiser: String? get() = extensions.freewheelExtension?.creativeParameterList?.find { it.name == "_fw_advertiser_name" }?.value
    private val adVerificationData: List<AdVerificationData> get() = extensions.getAdVerificationData()
    /**
     * The raw parameter string and adId are handed to the parser, so any parsing rules live in
     * ConvivaAdInsights, and the same applies to huluCCR below.
     */
    private val convivaAdInsights: ConvivaAdInsights?
        get() = extensions.freewheelExtension
            ?.creativeParameterList
            ?.find { it.name == "Conviva Ad Insights" }
            ?.value?.let {
                ConvivaAdInsights.parseConvivaAdInsights(it, adId)
            }

    private val huluCCR: HuluCCR?
        get() = extensions.freewheelExtension
            ?.creativeParameterList
            ?.find { it.name == "hulu_ccr" }
            ?.value?.let {
                HuluCCR.parseHuluCCR(it, adId)
            }

    /**
     * The instance is mutated and returned. Without an InLine, nothing changes. Tracking events
     * are only appended, so calling this twice on the same instance records every event twice.
     */
    fun translateVastRawAd(vastRawAd: VastRawAd, format: String, adBreakSize: Int, platformName: String): VastAdData {
        vastRawAd.inLine?.let { inLine ->
            name = inLine.title
            system = inLine.system
            // A missing sequence gives index 0. Otherwise the sequence number is converted with
            // zeroBasedIndex.
            val zeroBasedIndex = vastRawAd.sequence?.toInt()?.zeroBasedIndex() ?: 0
            val adPosition = vastRawAd.adPosition
            positionWithinAdBreak = AdPosition(zeroBasedIndex, adBreakSize, adPosition)

            inLine.errorList.forEach {
                trackingEvents.add(Tracking(it, TrackingType.ADVERT_ERROR))
            }

            inLine.impressionList.forEach {
                trackingEvents.add(Tracking(it, TrackingType.ADVERT_IMPRESSION))
            }

            // Extensions are assigned after the creatives are read. This is fine because the
            // derived properties only consult them later, in toAdData.
            translateCreativeList(inLine, format, platformName)
            extensions = inLine.extensions
        }
        return this
    }

    private fun getBrightlineData(creative: Creative, platformName: String): BrightlineData? {
        // Only the first companion ad with slot id bl_overlay is used. If that companion has no
        // resource URL for the platform, no Brightline data is produced.
        val brightlineCompanion = creative.companionAds.firstOrNull { it.adSlotId == "bl_overlay" }
        val url = brightlineCompanion?.resourceUrl(platformName)
        return if (brightlineCompanion != null && url != null) {
            BrightlineData(
                brightlineCompanion.id,
                url
            )
        } else {
            null
        }
    }

    private fun translateCreativeList(inLine: InLine, format: String, platformName: String) {
        inLine.creativeList.forEach { creative ->
            creativeId = creativeId ?: creative.creativeId
            creativeAdId = creative.id
            clickUrl = clickUrl ?: creative.clickThrough?.url
            skipOffset = skipOffset ?: creative.skipOffset?.toLong()
            creative.duration?.let {
                duration = getTimeInMillis(it)
            }

            // The media file whose type matches the requested format is preferred, with the first
            // file as a fallback. A creative with no media files leaves streamUrl and streamFormat
            // as they were.
            val mediaFile = creative.mediaFileList.find { it.mediaType == format } ?: creative.mediaFileList.firstOrNull()

            mediaFile?.let {
                streamUrl = it.url
                streamFormat = it.mediaType
            }

            brightlineData = brightlineData ?: getBrightlineData(creative, platformName)

            creative.trackingList.forEach { entry ->
                trackingEvents.add(Tracking(entry.url, entry.eventType))
            }

            creative.clickTrackingList.forEach { clickEntry ->
                trackingEvents.add(Tracking(clickEntry.url, TrackingType.ADVERT_CLICK))
            }
        }
    }

    /**
     * The status always starts as Unwatched. Each derived property is evaluated here against the
     * current extensions.
     */
    fun toAdData() = AdData(
        name,
        adId,
        advertiser,
        duration,
        system,
        streamUrl,
        AdStatus.Unwatched,
        positionWithinAdBreak,
        streamFormat,
        clickUrl,
        skipOffset,
        adTagUrl,
        creativeId,
        creativeAdId,
        adVerificationData,
        convivaAdInsights,
        huluCCR,
        extensions,
        brightlineData
    )

    companion object {}
}
