/*
 * Reusable, mutable result of a stitched-to-content position conversion. ad() records both the
 * content and ad positions, nonAd() clears the ad part and sets only the content position, and
 * reset() zeroes everything.
 */
package com.sky.core.player.sdk.shared.utils

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/**
 * Main-content playback position, plus the stitched ad state while inside an ad.
 */
class StitchedTimeline(
    mainContentPlaybackTimeMS: Long = 0L,
    private var hasAdStatusSet: Boolean = false,
    adStatus: StitchedAdvert = StitchedAdvert()
) {
    var mainContentPlaybackTimeMS: Long = mainContentPlaybackTimeMS
        private set

    /**
     * The same StitchedAdvert instance is kept for this object's lifetime and mutated in place, so
     * a reference taken from adStatus changes on the next ad() or reset().
     */
    private val storedAdStatus: StitchedAdvert = adStatus

    /**
     * Returns null unless ad() has been called since the last reset(); nonAd() also resets, so it
     * nulls this too.
     */
    val adStatus: StitchedAdvert?
        get() = if (hasAdStatusSet) {
            storedAdStatus
        } else {
            null
        }

    internal fun nonAd(
        mainContentPlaybackTimeMS: Long
    ) {
        this.reset()
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS

    }

    internal fun ad(
        mainContentPlaybackTimeMS: Long,
        adPlaybackTimeMS: Long,
        adBreakPlaybackTimeMS: Long,
        ad: AdData,
        adBreak: AdBreakData
    ) {
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
        this.hasAdStatusSet = true
        this.storedAdStatus.adPlaybackTimeMS = adPlaybackTimeMS
        this.storedAdStatus.adBreakPlaybackTimeMS = adBreakPlaybackTimeMS
        this.storedAdStatus.ad = ad
        this.storedAdStatus.adBreak = adBreak
    }

    internal fun reset() {
        this.mainContentPlaybackTimeMS = 0L
        this.hasAdStatusSet = false
        this.storedAdStatus.reset()
    }

}
