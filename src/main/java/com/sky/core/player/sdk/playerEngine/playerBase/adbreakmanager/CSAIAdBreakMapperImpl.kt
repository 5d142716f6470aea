/*
 * Converts client-side ad break data into Helio AdBreak objects, each paired with the data it came
 * from. Empty breaks are dropped. Failures are reported through the two error callbacks instead of
 * being thrown, so callers always get a list back.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import androidx.media3.common.util.Util
import com.comcast.helio.ads.AdBreak
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.sdk.ads.filterNonEmpty

/**
 * Responsible for converting the Ad break data into the Helio Ad Break objects
 * required by the Helio library for Client Side Ad Insertion
 */

internal class CSAIAdBreakMapperImpl(
    override val onHelioAdBreakCreationError: (AdBreakData?, Exception) -> Unit,
    override val onHelioAdCreationError: (AdBreakData, AdData, Exception) -> Unit
) : BaseAdBreakMapper() {

    /**
     * The result has one pair for each break that converted. A break whose conversion throws is
     * passed to onHelioAdBreakCreationError and left out, so the result can be shorter than the
     * input.
     */
    override fun mapAdBreaksToHelioAdBreaks(
        adBreaks: List<AdBreakData>,
        args: Pair<*, *>?
    ): List<Pair<AdBreak, AdBreakData>> = adBreaks
        .filterNonEmpty()
        .mapNotNull { adBreakData ->
            try {
                adBreakData to adBreakToHelioAdBreak(adBreakData, args)
            } catch (e: Exception) {
                onHelioAdBreakCreationError(adBreakData, e)
                null
            }
        }
        .map { it.second to it.first } // swap them so we now have Pair<HelioAdBreak, AdBreakData>

    /**
     * Ads that throw are reported per ad and dropped, so a break may end up with fewer ads. The
     * start time in milliseconds becomes a microsecond offset (for example, 5000 ms gives
     * 5000000). The url is the second element of args when args is given, otherwise null.
     */
    private fun adBreakToHelioAdBreak(adBreakData: AdBreakData, args: Pair<*, *>?): AdBreak = AdBreak(
        id = createHelioAdBreakId(adBreakData),
        ads = adBreakData.ads
            .mapNotNull { adData ->
                try {
                    // Note: this will filter out some ads that are potentially valid ads
                    adDataToHelioAd(adData)
                } catch (e: Exception) {
                    onHelioAdCreationError(adBreakData, adData, e)
                    null
                }
            },
        timeOffset = Util.msToUs(adBreakData.startTime),
        url = args?.second as? String
    )
}
