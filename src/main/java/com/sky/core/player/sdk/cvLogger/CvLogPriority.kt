package com.sky.core.player.sdk.cvLogger

import android.util.Log

/**
 * Priority of a log message, from most to least verbose; [androidPriority] is the matching
 * android.util.Log level.
 */
enum class CvLogPriority(val androidPriority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
}
