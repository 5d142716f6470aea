/*
 * Formats an epoch-millisecond Long as a date-time string in the device's default locale.
 */
package com.sky.core.player.sdk.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun Long.toStringDateTime(format: String = "yyyy-MM-dd HH:mm:ss") =
    SimpleDateFormat(format, Locale.getDefault()).format(Date(this))
