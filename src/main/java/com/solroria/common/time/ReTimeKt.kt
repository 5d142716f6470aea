/*
 * Extension helpers for ReTime: render a span as hours, minutes and seconds, default a null span
 * to zero, and parse colon-separated time text into milliseconds.
 */
@file:JvmName("ReTimeKt")

package com.solroria.common.time

fun ReTime.formatMillisToTimeString(): String {
    val milliseconds = asMilliSeconds()
    // Example: 3,723,000 ms gives hours 1, minutes 2 and seconds 3, printed as "000001:02:03";
    // leftover milliseconds are dropped.
    val seconds = (milliseconds / 1000) % 60
    val minutes = (milliseconds / (1000 * 60)) % 60
    val hours = (milliseconds / (1000 * 60 * 60))

    return String.format("%06d:%02d:%02d", hours, minutes, seconds)
}

fun ReTime?.orZero() = this ?: ReTime.ZERO_TIME

fun String.splitDateTimeToReTime(): ReTime? {
    val splitTimes = this.split(":")

    // Needs at least three fields, and fields past the third add zero, so "01:02:03.5" sums
    // 3,600,000 + 120,000 + 3,500 into MilliSeconds(3723500); a non-integer hour or minute field
    // makes toLong throw.
    if (splitTimes.isNotEmpty() && splitTimes.size >= 3) {
        return splitTimes.mapIndexed { index, s ->

            when (index) {
                0 -> Hours(s.toLong()).convertToMilliSeconds()
                1 -> Minutes(s.toLong()).convertToMilliSeconds()
                2 -> MilliSeconds((s.toFloat() * 1000).toLong())

                else -> ReTime.ZERO_TIME.convertToMilliSeconds()
            }

        }.reduce { acc, reTime -> acc.plus(reTime).convertToMilliSeconds() }
    }

    return null
}
