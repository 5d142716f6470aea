/*
 * Keeps ad breaks with a positive duration and at least one ad. With requireFull, the ad durations
 * must also sum to within 10 of the total, so 25 against 30 is dropped.
 */
package com.sky.core.player.sdk.ads

import com.sky.core.player.addon.common.ads.AdBreakData
import kotlin.math.abs

internal fun List<AdBreakData>.filterNonEmpty(requireFull: Boolean = true): List<AdBreakData> =
    filter {
        it.totalDuration > 0 &&
            it.ads.isNotEmpty() &&
            (!requireFull || isFull(it))
    }

private fun isFull(it: AdBreakData): Boolean {
    val sumLength = it.ads.sumOf { ad -> ad.duration }
    val diff = abs(sumLength - it.totalDuration)

    return diff <= 10
}
