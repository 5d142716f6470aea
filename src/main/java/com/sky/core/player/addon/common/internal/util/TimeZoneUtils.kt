/*
 * The device's offset from UTC now (daylight saving included).
 */
package com.sky.core.player.addon.common.internal.util

import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

open class TimeZoneUtils {
    open fun getTimezoneOffset(): Duration =
        TimeZone.getDefault().getOffset(System.currentTimeMillis()).milliseconds
}
