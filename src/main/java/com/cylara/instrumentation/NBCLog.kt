package com.cylara.instrumentation

import android.util.Log
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN
import com.cylara.injection.AppModule

/**
 * Should be used to log messages in development
 */
object NBCLog {
    /**
     * Empty marker object; it holds no tags.
     */
    object Tag

    /**
     * Fixed once, on first use of NBCLog: debug builds log everything, other builds only warnings
     * and errors.
     */
    private val VERBOSITY_LEVEL = if (AppModule.isDebugMode) VERBOSE else WARN

    /**
     * This should be the most verbose and should provide the most detailed information
     */
    fun v(tag: String, verboseMsg: String, t: Throwable? = null) {
        // Android priorities grow with severity (VERBOSE < DEBUG < INFO < WARN < ERROR), so a
        // message is emitted when the threshold is at or below its level.
        if (VERBOSITY_LEVEL <= VERBOSE) {
            Log.v(tag, verboseMsg, t)
        }
    }

    /**
     * This is not as verbose as {@link #v(String, String) verbose}, but more verbose than
     * {@link #i(String, String) information}
     */
    fun d(tag: String, debugMsg: String, t: Throwable? = null) {
        // Suppressed outside debug mode because DEBUG is below WARN.
        if (VERBOSITY_LEVEL <= DEBUG) {
            Log.d(tag, debugMsg, t)
        }
    }

    /**
     * This information contains informational messages that might not be meaningful for a
     * non-technical audience, e.g. logging that an asynchronous loading operation or network
     * action began or completed
     */
    fun i(tag: String, infoMsg: String, t: Throwable? = null) {
        // Suppressed outside debug mode because INFO is below WARN.
        if (VERBOSITY_LEVEL <= INFO) {
            Log.i(tag, infoMsg, t)
        }
    }

    /**
     * This may contain information that might be of interest to a non-technical audience, e.g.
     * a network timeout on an operation that is not critical
     */
    fun w(tag: String, warnMsg: String, t: Throwable? = null) {
        // Always emitted, since the threshold is never above WARN.
        if (VERBOSITY_LEVEL <= WARN) {
            Log.w(tag, warnMsg, t)
        }
    }

    /**
     * This should be reserved for unrecoverable problems
     */
    fun e(tag: String, errorMsg: String, t: Throwable? = null) {
        // Always emitted, since ERROR is at or above every threshold used here.
        if (VERBOSITY_LEVEL <= ERROR) {
            Log.e(tag, errorMsg, t)
        }
    }
}
