/*
 * Formats an epoch-millisecond Long as a date-time string in the device's default locale.
 */
package com.sky.core.player.sdk.time

import android.os.SystemClock

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun Long.toStringDateTime(format: String = "yyyy-MM-dd HH:mm:ss") =
    SimpleDateFormat(format, Locale.getDefault()).format(Date(this))

/** Source of time for the SDK (wall clock and time since boot), swappable in tests. */
interface Clock {
    fun currentTimeMillis(): Long
    fun elapsedRealtime(): Long
}

/** The device's clocks. */
class RealClock : Clock {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
