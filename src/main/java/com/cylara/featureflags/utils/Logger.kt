package com.cylara.featureflags.utils

import android.util.Log
import com.cylara.featureflags.ConfigManager

/**
 * The feature-flag library's log: debug lines only when ConfigManager was set up for debug,
 * warnings and errors always.
 */
internal object Logger {
    fun d(tag: String, message: String, t: Throwable? = null) {
        if (ConfigManager.isDebug) {
            Log.d(tag, message, t)
        }
    }

    fun w(tag: String, message: String, t: Throwable? = null) {
        Log.w(tag, message, t)
    }

    fun e(tag: String, message: String, t: Throwable? = null) {
        Log.e(tag, message, t)
    }
}
