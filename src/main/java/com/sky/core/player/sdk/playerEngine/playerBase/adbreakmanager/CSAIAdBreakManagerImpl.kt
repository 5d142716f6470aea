/*
 * Tracks separate-stream CSAI ad breaks in stitched form and maps them to player break ids. Breaks
 * arrive through onAdBreaksReceived, which accepts only Separate originals, or through live
 * processing that appends more. VoD mapping converts the stitched list back to separate form
 * before mapping. Live stub breaks are stored apart from both.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import androidx.media3.common.util.UnstableApi
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.toSeparate
import com.sky.core.player.addon.common.ads.toStitched
import com.sky.core.player.sdk.cvLogger.CvLog

@OptIn(UnstableApi::class)
internal class CSAIAdBreakManagerImpl(private val mapper: AdBreakMapper) : BaseMappingAdBreakManager(), CSAIAdBreakManager {

    /**
     * Breaks are kept in stitched form. obtainAdBreaks returns this list as is.
     */
    private var stitchedAdBreaks: List<AdBreakData> = emptyList()
    private var liveStubCSAIAdBreaks: List<AdBreakData> = emptyList()

    /**
     * Throws IllegalArgumentException if any break is not an Original with Separate stream type.
     * An empty list passes.
     */
    private fun ensureAdBreakOriginal(adBreaks: List<AdBreakData>) {
        require(
            adBreaks.all { abd ->
                abd is AdBreakData.Original && abd.streamType == AdStreamType.Separate
            }
        ) {
            "${CSAIAdBreakManagerImpl::class.java.simpleName} only accepts AdBreakData.Original with AdStreamType.Separate!"
        }
    }

    /**
     * Live stub breaks are kept.
     */
    override fun clearAdBreaks() {
        adBreakMap = emptyMap()
        stitchedAdBreaks = emptyList()
    }

    /**
     * When a mapped break is found, every stitched break with the same startTime is removed. When
     * none is found, nothing changes and null is returned.
     */
    override fun handleMissedOrExitedAdBreak(adBreakId: String): AdBreakData? = obtainMappedAdBreak(
        adBreakId = adBreakId
    )?.also { adBreakData ->
        stitchedAdBreaks = stitchedAdBreaks.filter { stitchedAdBreak ->
            stitchedAdBreak.startTime != adBreakData.startTime
        }
    }

    override fun obtainAdBreaks(): List<AdBreakData> = stitchedAdBreaks

    override fun obtainLiveCSAIStubAdBreaks(): List<AdBreakData> = liveStubCSAIAdBreaks

    /**
     * Replaces, rather than appends to, the stitched list.
     */
    override fun onAdBreaksReceived(adBreaks: List<AdBreakData>) {
        ensureAdBreakOriginal(adBreaks)
        stitchedAdBreaks = adBreaks.toStitched()
        CvLog.d("CSAIAdBreakManagerImpl") { "onAdBreaksReceived stitchedAdBreaks ${incomingAdBreaksStr(stitchedAdBreaks)}" }
    }

    override fun onLiveCSAIStubAdBreaksReceived(stubAdBreaks: List<AdBreakData>) {
        liveStubCSAIAdBreaks = stubAdBreaks
    }

    /**
     * On a key clash, new mappings replace older ones in adBreakMap. Stitched breaks are always
     * appended, whether or not the mapping succeeded.
     */
    override fun processLiveCSAIHelioAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<*, *>): List<String> {
        val newAdBreakMap = mapper.mapAdBreaksToHelioAdBreaks(
            adBreaks = adBreaks,
            args = signal
        ).toMap()

        val newAdBreakIds: List<String>

        if (newAdBreakMap.isNotEmpty()) {
            // define a new ad break map with old and new ones
            adBreakMap = adBreakMap + newAdBreakMap

            // add the newly mapped ad breaks to the stitched list
            stitchedAdBreaks = stitchedAdBreaks + newAdBreakMap.values.toStitched()

            newAdBreakIds = newAdBreakMap.keys.map { it.id }
        } else {
            // With an empty mapping, the raw breaks are still added to the stitched list but no
            // ids are returned.
            stitchedAdBreaks = stitchedAdBreaks + adBreaks.toStitched()

            newAdBreakIds = emptyList()
        }

        CvLog.d("CSAIAdBreakManagerImpl") { "processLiveCSAIHelioAdBreaks stitchedAdBreaks=${incomingAdBreaksStr(stitchedAdBreaks)}" }

        return newAdBreakIds
    }

    /**
     * Returns every key in the map (the helio breaks the engine inserts), including those mapped by
     * earlier calls, not only the new ones.
     */
    override fun processVodCSAIHelioAdBreaks(): List<com.comcast.helio.ads.AdBreak> {
        // map the stitched ad breaks, in their separate form, to helio ad breaks
        adBreakMap = adBreakMap + mapper.mapAdBreaksToHelioAdBreaks(stitchedAdBreaks.toSeparate())

        return adBreakMap.keys.toList()
    }
}
