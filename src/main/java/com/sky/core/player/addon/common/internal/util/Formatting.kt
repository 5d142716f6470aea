/*
 * Zero-pads numbers and turns a millisecond count into a clock string.
 */
package com.sky.core.player.addon.common.internal.util

internal fun Number.pad(width: Int = 2): String = this.toString().padStart(width, '0')

fun Long.toHMSMS(): String {
    val ms = this % 1000
    val s = this / 1000 % 60
    val m = this / (1000 * 60) % 60
    // Hours wrap at 24, so 90,000,000 ms gives 01:00:00.000.
    val h = this / (1000 * 60 * 60) % 24
    return "${h.pad()}:${m.pad()}:${s.pad()}.${ms.pad(3)}"
}
