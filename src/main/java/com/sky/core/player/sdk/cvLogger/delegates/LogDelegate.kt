/*
 * Defines what a log sink must do: take a priority, a tag and a lazily built message. It also
 * supplies a shared helper that shortens tags for older Android versions.
 */
package com.sky.core.player.sdk.cvLogger.delegates

import android.os.Build
import com.sky.core.player.sdk.cvLogger.CvLogPriority

/**
 * Contract for delegates that receive log messages.
 */
interface LogDelegate {

    /**
     * Trims `tag` to at most 23 characters when running below API level 26.
     */
    fun trimLogTag(tag: String): String {
        // Below API 26, Android rejects log tags longer than 23 characters. A 30-character tag is
        // cut to its first 23 characters, while shorter tags and tags on newer APIs pass through
        // unchanged.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && tag.length > 23) {
            tag.substring(0, 23)
        } else {
            tag
        }
    }

    /**
     * Logs a message at the given priority.
     *
     * @param priority [CvLogPriority] of the log message
     * @param tag Message tag for log message
     * @param message Provider of the log output
     */
    fun log(priority: CvLogPriority, tag: String, message: () -> Any?)
}
