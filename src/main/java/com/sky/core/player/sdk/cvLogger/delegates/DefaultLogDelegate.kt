package com.sky.core.player.sdk.cvLogger.delegates

import android.util.Log
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.sdk.cvLogger.CvLogPriority

/**
 * Writes messages to the Android log (logcat), those at [minLogLevel] or above; with
 * LogLevel.None nothing is written. The message is built only when it is written.
 */
class DefaultLogDelegate(private val minLogLevel: LogLevel) : LogDelegate {

    override fun log(priority: CvLogPriority, tag: String, message: () -> Any?) {
        val min = minLogLevel.toPriority() ?: return
        if (priority < min) return
        Log.println(priority.androidPriority, trimLogTag(tag), message().toString())
    }

    private fun LogLevel.toPriority(): CvLogPriority? = when (this) {
        LogLevel.Verbose -> CvLogPriority.VERBOSE
        LogLevel.Debug -> CvLogPriority.DEBUG
        LogLevel.Info -> CvLogPriority.INFO
        LogLevel.Warning -> CvLogPriority.WARN
        LogLevel.Error -> CvLogPriority.ERROR
        LogLevel.None -> null
    }
}
