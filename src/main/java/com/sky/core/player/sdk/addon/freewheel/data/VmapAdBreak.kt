/*
 * Holds one VMAP ad break. translateVmapRawAd copies the identifier, start offset, tracking and
 * stream position from a parsed raw break into this mutable instance. toAdvertData then builds the
 * shared AdBreakData.Original, keeping only playable ads. The ads list must be assigned before
 * translation, because the total duration is summed from it at that point.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.internal.util.zeroBasedIndex
import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.VmapRawAdBreak

internal data class VmapAdBreak(
    var identifier: String = "",
    val trackingEvents: MutableList<Tracking> = mutableListOf(),
    var ads: List<VastAdData> = emptyList(),
    var totalDuration: Long = 0,
    var positionWithinStream: AdPosition? = null,
    var startTime: Long = 0,
    private val isDoubleBoxAdBreak: Boolean = false
) {

    internal fun translateVmapRawAd(vmapRawAdBreak: VmapRawAdBreak, positionIndex: Int) {
        vmapRawAdBreak.breakId?.let {
            identifier = it
        }
        // Adds to the existing total rather than resetting it, so a second call counts the same
        // ads again. With an empty ads list the total stays unchanged.
        ads.forEach {
            totalDuration += it.duration
        }
        startTime = vmapRawAdBreak.getTimeOffsetPosition()
        // Tracking entries are appended, so repeated calls keep earlier entries alongside new
        // ones.
        vmapRawAdBreak.trackingList.forEach {
            trackingEvents.add(it)
        }

        // Without a source id the stream identifier defaults to 0
        val tempStreamIdentifier = vmapRawAdBreak.sourceId?.let { it.toInt().zeroBasedIndex() } ?: 0
        positionWithinStream =
            AdPosition(tempStreamIdentifier, positionIndex, vmapRawAdBreak.getAdPosition())
    }

    /**
     * totalDuration is passed through as summed during translation, so it still includes any ads
     * that validAds drops.
     */
    internal fun toAdvertData(origin: AdOrigin = AdOrigin(AdType.CSAI, AdSource.Freewheel)): AdBreakData.Original {
        return AdBreakData.Original(
            identifier = identifier,
            ads = validAds(ads, origin).map { it.toAdData() },
            totalDuration = totalDuration,
            positionWithinStream = positionWithinStream,
            playerType = AdPlayerType.Separate,
            streamType = AdStreamType.Separate,
            startTime = startTime,
            eventSource = origin,
            isDoubleBoxAdBreak = isDoubleBoxAdBreak
        )
    }

    private fun validAds(ads: List<VastAdData>, origin: AdOrigin): List<VastAdData> {
        // For client-side ads each ad needs a stream URL and a positive duration, so an ad with
        // duration 0 or a null streamUrl is dropped. Other origin types check duration only.
        if (origin.type == AdType.CSAI) {
            return ads.mapNotNull {
                if (it.streamUrl != null && it.duration > 0) {
                    it
                } else {
                    null
                }
            }
        }
        return ads.mapNotNull {
            if (it.duration > 0) {
                it
            } else {
                null
            }
        }
    }
}
