/*
 * Formats a Duration as a date string by treating it as milliseconds after the epoch.
 */
package com.sky.core.player.addon.common.internal.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration

fun Duration.formatDate(
    format: String,
    locale: Locale? = null,
): String {
    val formatter = SimpleDateFormat(format, locale ?: Locale.getDefault())
    // UTC keeps a zero duration at midnight instead of shifting it by the device time zone.
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.format(Date(inWholeMilliseconds))
}
