/*
 * Tests whether any ad break in a list touches a time window placed just after (imminent) or just
 * before (recent) a playback position. Both extensions return false for a null position. Otherwise
 * they pass each break to isWithin, which checks only the break's start and end against the
 * window.
 */
@file:JvmName("AdBreakDataKt")

package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.ads.AdBreakData

/**
 * Determine if any ad breaks are about the occur within a number of milliseconds from the specified position.
 *
 * @param positionMs     The current playback position.
 * @param windowSizeMs   The size of the window (Ad breaks after the currentPosition).
 * @return               True if there are any ad breaks within the window.
 */
internal fun List<AdBreakData>.areAdBreaksImminent(
    positionMs: Long?,
    windowSizeMs: Long,
): Boolean {
    // A null position reaches the elvis branch and returns false, and an empty list also gives
    // false. The window is [p, p+w]: with p=10000 and w=5000, a break starting at 14000 is
    // imminent.
    positionMs?.let {
        return any { adBreak ->
            return@any isWithin(adBreak, it, it + windowSizeMs)
        }
    } ?: return false
}

/**
 * Determine if one or more ad breaks are about the occur or have occurred within a number of milliseconds before the specified position.
 *
 * @param positionMs     The current playback position.
 * @param windowSizeMs   The size of the window (Ad breaks before and including the currentPosition).
 * @return               True if there are one or more ad breaks within the window.
 */
fun List<AdBreakData>.areAdBreaksRecent(
    positionMs: Long?,
    windowSizeMs: Long,
): Boolean {
    positionMs?.let {
        // The window is [p-w, p]: with p=10000 and w=2000, a break ending at 9000 counts as
        // recent.
        return any { adBreak ->
            return@any isWithin(adBreak, it - windowSizeMs, it)
        }
    } ?: return false
}

/**
 * Determine if a current ad break is within the defined window or progression.
 *
 * @param adBreak The ad break to check.
 * @param windowStartMs The start point in milliseconds of the window.
 * @param windowEndMs The end point in milliseconds of the window.
 * @return True if the ad break is within the progression, otherwise false.
 */
private fun isWithin(adBreak: AdBreakData, windowStartMs: Long, windowEndMs: Long): Boolean {
    val range = windowStartMs..windowEndMs

    // Both bounds are inclusive. A break that starts before the window and ends after it has
    // neither endpoint inside, so it returns false.
    return (adBreak.startTime in range) || (adBreak.startTime + adBreak.totalDuration in range)
}
