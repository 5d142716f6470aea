/*
 * Holds the VMAP breaks of a live pre-roll and resolves player-side AdBreakData and AdData to them
 * by identifier. The break list is replaced only by a non-empty list and emptied only by
 * clearAdBreaks. Every lookup returns null when nothing matches. getAdTimingEventFor, which serves
 * the repository interface, and getVastAd are both built on obtainLivePrerollAdPair.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

/**
 * Live Pre-Roll breaks and ad data.
 */
internal class MediaTailorLivePrerollAdRepositoryImpl(
    private val logger: NativeLogger
) : MediaTailorAdRepository {
    /**
     * Starts empty, so every lookup returns null until onLivePrerollBreaks receives a non-empty
     * list.
     */
    private var livePrerollVmapAdBreaks: List<VmapAdBreak> = emptyList()

    /**
     * When the provided list of [livePreroll] isn't empty, it will replace the existing property.
     * Else, if it is empty, an error will be logged via [NativeLogger].
     */
    fun onLivePrerollBreaks(livePreroll: List<VmapAdBreak>) {
        if (livePreroll.isNotEmpty()) {
            livePrerollVmapAdBreaks = livePreroll
        } else {
            logger.error("MediaTailorLivePrerollAdRepositoryImpl::onLivePrerollBreaks passed empty list of VmapAdBreaks!")
        }
    }

    /**
     * Returns the very list last accepted by onLivePrerollBreaks, or the empty list after
     * clearAdBreaks.
     */
    fun obtainLivePrerollAdBreaks(): List<VmapAdBreak> {
        return livePrerollVmapAdBreaks
    }

    /**
     * The first break with a matching identifier wins, so later breaks with the same identifier
     * are never returned.
     */
    fun getVmapAdBreak(adBreak: AdBreakData): VmapAdBreak? =
        livePrerollVmapAdBreaks
            .firstOrNull { it.identifier == adBreak.identifier }

    fun getVastAd(adData: AdData, adBreak: AdBreakData): VastAdData? =
        obtainLivePrerollAdPair(ad = adData, adBreak = adBreak)?.second

    /**
     * The break is matched by identifier, then an ad within it whose adId equals ad.identifier.
     * For a break "B" holding ads "x" and "y", ad "y" gives an event (B, y). Ad "z", or any break
     * other than "B", gives null.
     */
    override fun getAdTimingEventFor(ad: AdData, adBreak: AdBreakData): MediaTailorAdTimingEvent? =
        obtainLivePrerollAdPair(ad = ad, adBreak = adBreak)?.let {
            MediaTailorAdTimingEvent(adBreak = it.first, advert = it.second)
        }

    /**
     * Get the [Pair] of [VmapAdBreak] to [VastAdData] via [AdBreakData] and [AdData] comparisons.
     */
    fun obtainLivePrerollAdPair(
        ad: AdData,
        adBreak: AdBreakData
    ): Pair<VmapAdBreak, VastAdData>? =
        livePrerollVmapAdBreaks
            .firstOrNull { it.identifier == adBreak.identifier }
            ?.let { vmapAdBreak ->
                vmapAdBreak.ads
                    .firstOrNull { vastAd ->
                        vastAd.adId == ad.identifier
                    }?.let { vastAd ->
                        vmapAdBreak to vastAd
                    }
            }

    /**
     * Only the final stored break is compared. For breaks [A, B], only B's identifier gives true.
     * On an empty list, null is compared with the given identifier.
     */
    fun isLastAdBreak(adBreak: AdBreakData): Boolean = livePrerollVmapAdBreaks
        .lastOrNull()?.identifier == adBreak.identifier

    /**
     * After clearing, lookups return null until new non-empty breaks arrive.
     */
    fun clearAdBreaks() {
        livePrerollVmapAdBreaks = emptyList()
    }
}
