package com.sky.core.player.sdk.shared.utils

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

/**
 * Mutable holder for the playback position inside the current stitched ad and its break; reset
 * restores every field to its constructor default so the instance can be reused.
 */
class StitchedAdvert(
    var adPlaybackTimeMS: Long = 0L,
    var adBreakPlaybackTimeMS: Long = 0L,
    var ad: AdData = NON_SET_AD,
    var adBreak: AdBreakData = NON_SET_AD_BREAK
) {
    internal fun reset() {
        this.adPlaybackTimeMS = 0L
        this.adBreakPlaybackTimeMS = 0L
        this.ad = NON_SET_AD
        this.adBreak = NON_SET_AD_BREAK
    }
}
