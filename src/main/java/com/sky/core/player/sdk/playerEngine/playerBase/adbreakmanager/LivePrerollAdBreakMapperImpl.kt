/*
 * Maps live pre-roll ad breaks into Helio AdBreak objects. Only AdBreakData.Original breaks are
 * accepted; others are reported through onHelioAdBreakCreationError and skipped. The Helio breaks
 * carry no url, ignoring args. This class overrides how break ids and ad tag urls are produced.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import androidx.media3.common.util.Util
import com.comcast.helio.ads.AdBreak
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.sdk.ads.filterNonEmpty

/**
 * Converts live pre-roll Ad break data into Helio Ad Break objects.
 * Only [AdBreakData.Original] ad breaks are accepted.
 */

internal class LivePrerollAdBreakMapperImpl(
    override val onHelioAdBreakCreationError: (AdBreakData?, Exception) -> Unit,
    override val onHelioAdCreationError: (AdBreakData, AdData, Exception) -> Unit
) : BaseAdBreakMapper() {

    /**
     * args is never read, so the result depends only on adBreaks.
     */
    override fun mapAdBreaksToHelioAdBreaks(
        adBreaks: List<AdBreakData>,
        args: Pair<*, *>?
    ): List<Pair<AdBreak, AdBreakData>> = adBreaks
        .filterNonEmpty()
        .mapNotNull { adBreakData ->
            try {
                // The cast result is discarded. The call exists to throw for non-Original breaks,
                // so that the catch below reports and drops them.
                ensureAdBreakOriginal(adBreakData)
                adBreakData to adBreakToHelioAdBreak(adBreakData)
            } catch (e: Exception) {
                onHelioAdBreakCreationError(adBreakData, e)
                null
            }
        }
        .map { it.second to it.first }

    // Note: This will filter out some ads that are potentially valid ads
    private fun adBreakToHelioAdBreak(adBreakData: AdBreakData): AdBreak = AdBreak(
        id = createHelioAdBreakId(adBreakData),
        ads = adBreakData.ads
            .mapNotNull { adData ->
                try {
                    adDataToHelioAd(adData)
                } catch (e: Exception) {
                    onHelioAdCreationError(adBreakData, adData, e)
                    null
                }
            },
        timeOffset = Util.msToUs(adBreakData.startTime),
        url = null
    )

    private fun ensureAdBreakOriginal(adBreak: AdBreakData): AdBreakData.Original = adBreak as? AdBreakData.Original
        ?: throw IllegalArgumentException("AdBreakData.SSAIModified should not be processed by ${LivePrerollAdBreakMapperImpl::class.java.simpleName}")

    /**
     * Uses the identifier when it is a String, otherwise the break's hashCode as text. Two breaks
     * with equal hash codes and no String identifier therefore get the same id.
     */
    override fun createHelioAdBreakId(adBreakData: AdBreakData): String {
        val adBreakId = adBreakData.identifier as? String
        val generatedId = adBreakData.hashCode().toString()
        return adBreakId ?: generatedId
    }

    /**
     * Falls back to a fixed placeholder when the ad has no tag url, so the result is never null.
     */
    override fun createAdTagUrl(adData: AdData): String {
        return adData.adTagUrl ?: "no_ad_tag_url_provided"
    }
}
