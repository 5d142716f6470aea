/*
 * Parses ISO-8601 duration text into a Kotlin Duration, and maps a few exact durations onto
 * WindowDuration values. Parsing adds every captured field up as seconds, then converts the total
 * to whole milliseconds once.
 */
package com.sky.core.player.sdk.shared.utils

import com.sky.core.player.sdk.shared.model.WindowDuration
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Only groups 3, 5, 7, 10, 12 and 14 carry numbers. The seconds group also accepts a dot, so
 * fractional seconds parse, and group 1 captures the leading minus sign.
 */
private val ISO_8601_DURATION_PATTERN =
    Regex("^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$")

/**
 * Parses an ISO-8601 duration string, returning null if it doesn't match the pattern.
 */
internal fun String.toIso8601Duration(): Duration? {
    val match = ISO_8601_DURATION_PATTERN.matchEntire(this)
    if (match != null) {
        val isNegative = match.groups[1] != null
        val years =
            match.groups[3]?.value?.toDouble()?.let { it * 31_556_908 } // seconds in an average year
                ?: 0.0
        val months = match.groups[5]?.value?.toDouble()?.let { it * 2_629_739 } // seconds in an average month
                ?: 0.0
        val days = match.groups[7]?.value?.toDouble()?.let { it * 86_400 } ?: 0.0
        val hours = match.groups[10]?.value?.toDouble()?.let { it * 3_600 } ?: 0.0
        val minutes = match.groups[12]?.value?.toDouble()?.let { it * 60 } ?: 0.0
        val seconds = match.groups[14]?.value?.toDouble() ?: 0.0

        // Example: PT1H30M gives 3600 + 1800 = 5400 seconds, which is 5400000 ms. toLong truncates
        // any part below one millisecond.
        val totalMilliseconds =
            ((years + months + days + hours + minutes + seconds) * 1000)
                .toLong()

        return if (isNegative) {
            (-totalMilliseconds).toDuration(DurationUnit.MILLISECONDS)
        } else {
            totalMilliseconds.toDuration(DurationUnit.MILLISECONDS)
        }
    }
    return null
}

/**
 * Trivial function that given input [duration] converts to timewindow equivalent.
 *
 */
internal fun toWindowDuration(duration: Duration): WindowDuration {
    // Only exact equality matches, so 121 minutes or 2 hours plus 1 ms both map to Unknown.
    return when (duration) {
        2.toDuration(DurationUnit.MINUTES) -> WindowDuration.TwoMinutes
        2.toDuration(DurationUnit.HOURS) -> WindowDuration.TwoHours
        4.toDuration(DurationUnit.HOURS) -> WindowDuration.FourHours
        else -> WindowDuration.Unknown
    }
}
