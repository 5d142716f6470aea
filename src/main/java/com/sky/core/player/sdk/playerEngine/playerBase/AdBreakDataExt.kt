package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdStatus

/**
 * Returns true as soon as one ad in the break has Watched status. A null break, null ads or an
 * empty ad list give false.
 */
fun AdBreakData?.isWatched(): Boolean {
    this?.ads?.let { ads ->
        if (ads.isNotEmpty()) {
            val watchedAds = ads.find { it.status == AdStatus.Watched }
            if (watchedAds != null) {
                return true
            }
        }
    }
    return false
}

/**
 * A null break, a null position or any non-PreRoll type give false.
 */
fun AdBreakData?.isPreRoll() = this?.positionWithinStream?.type == AdPositionType.PreRoll
