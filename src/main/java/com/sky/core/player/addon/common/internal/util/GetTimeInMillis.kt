/*
 * Parses an "H:M:S" string, whose seconds may be fractional, into total milliseconds.
 */
package com.sky.core.player.addon.common.internal.util

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal fun getTimeInMillis(time: String): Long {
    // Empty input gives 0; fewer than three colon-separated parts or non-numeric parts throw.
    if (time.isEmpty()) return 0
    val tokens = time.split(":".toRegex())
    val hours = tokens[0].toInt().toDuration(DurationUnit.HOURS)
    val minutes = tokens[1].toInt().toDuration(DurationUnit.MINUTES)
    // For "01:02:03.5": 3,600,000 + 120,000 + 3,500 = 3,723,500.
    val seconds = tokens[2].toDouble().toDuration(DurationUnit.SECONDS)
    return hours.inWholeMilliseconds +
        minutes.inWholeMilliseconds +
        seconds.inWholeMilliseconds
}
