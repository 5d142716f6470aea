package co.touchlab.kermit.crashlytics

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * A [LogWriter] that logs messages to Firebase Crashlytics, with configurable [Severity] levels
 * relevant for Crashlytics for log messages or exception crashes.
 *
 * @param minSeverity Minimum severity of messages to log, defaults to [Severity.Info].
 * @param minCrashSeverity Minimum severity at which an attached throwable is recorded as an
 * exception in Crashlytics, defaults to [Severity.Warn].
 * @param printTag Whether the tag is prefixed to the logged message, defaults to true.
 */
public class CrashlyticsLogWriter(
    private val minSeverity: Severity = Severity.Info,
    private val minCrashSeverity: Severity = Severity.Warn,
    private val printTag: Boolean = true
) : LogWriter() {
    init {
        minSeverity.compareTo(minCrashSeverity)
    }

    /**
     * Looked up on each access instead of stored, so constructing the writer does not call
     * Crashlytics.
     */
    private val cl: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    override fun isLoggable(tag: String, severity: Severity): Boolean {
        return severity >= minSeverity
    }

    override fun log(severity: Severity, message: String, tag: String, e: Throwable?) {
        // With printTag, tag "Net" and message "timeout" become "Net : timeout".
        val msg = if (printTag) "$tag : $message" else message
        cl.log(msg)
        // Text is always logged; the throwable is recorded only at or above minCrashSeverity, so
        // with defaults an Info throwable stays text only.
        if (e != null && severity >= minCrashSeverity) {
            sendException(e)
        }
    }

    private fun sendException(e: Throwable) {
        cl.recordException(e)
    }
}
