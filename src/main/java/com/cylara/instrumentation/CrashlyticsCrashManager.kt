package com.cylara.instrumentation

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cylara.model.api.JsonFetcher.ApiJsonParseException
import com.cylara.model.api.JsonFetcher.EmptyResponseException
import com.cylara.model.api.JsonFetcher.HttpNotOkException
import com.cylara.model.api.JsonFetcher.NoNewDataException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import rx.exceptions.OnErrorThrowable

/**
 * CrashManager backed by Firebase Crashlytics that drops expected network and API errors before
 * recording.
 */
class CrashlyticsCrashManager : CrashManager {

    private val crashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Matched by exact class, so subclasses of these exceptions are still reported.
     */
    private val ignoreErrorClasses = setOf<Class<out Throwable>>(
        IgnoredException::class.java,
        InterruptedException::class.java,

        // Common errors that are often on the users device and not something we have control over
        UnknownHostException::class.java,
        SocketTimeoutException::class.java,
        ConnectException::class.java,
        SocketException::class.java,
        ProtocolException::class.java,

        // Api Client errors
        ApiJsonParseException::class.java,
        EmptyResponseException::class.java,
        HttpNotOkException::class.java,
        NoNewDataException::class.java
    )

    /**
     * [OnErrorThrowable.addValueAsLastCause] throws a new local [OnErrorThrowable.OnNextValue] sets it
     * as the last [Throwable.cause] which makes it difficult debug the real issue. We want to use
     * the stack trace from the error where the problem occurred, not the local [OnErrorThrowable.OnNextValue]
     * used to package it up. We are going to transform these exceptions upstream of the `FirebaseCrashlytics`.
     */
    @Suppress("KDocUnresolvedReference", "ThrowableNotThrown")
    private fun transformException(crashlyticsException: Throwable): Throwable {
        // Walks from the reported exception looking for an RxJava OnNextValue cause to attach the
        // real stack trace to.
        var parentThrowable: Throwable? = crashlyticsException

        // Exits when the cause repeats the current node, so a self-referencing cause cannot loop
        // forever.
        while (parentThrowable != null && parentThrowable.cause != parentThrowable) {
            // initCause succeeds only if the OnNextValue has no cause yet; if it has one, it
            // throws and reportNonfatal records the untouched original.
            if (parentThrowable.cause is OnErrorThrowable.OnNextValue) {
                (parentThrowable.cause as Throwable).initCause(
                    RootCauseTraceThrowable(
                        parentThrowable
                    )
                )
                // Returns the same instance; it is changed in place, not copied.
                return crashlyticsException
            }
            parentThrowable = parentThrowable.cause
        }

        return crashlyticsException
    }

    override fun log(message: String) = crashlytics.log(message)

    override fun set(key: CrashlyticsKey, value: String) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun set(key: CrashlyticsKey, value: Boolean) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun set(key: CrashlyticsKey, value: Int) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun set(key: CrashlyticsKey, value: Long) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun set(key: CrashlyticsKey, value: Float) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun set(key: CrashlyticsKey, value: Double) {
        crashlytics.setCustomKey(key.value, value)
    }

    override fun reportNonfatal(t: Throwable, context: String) {
        // Public reports are always echoed to the local log before recording.
        reportNonfatal(t, context, true)
    }

    private fun reportNonfatal(t: Throwable, context: String, log: Boolean) {
        if (log) {
            NBCLog.d("CrashManager", "Logging non-fatal: ${t.message}")
            t.printStackTrace()
        }
        // The context key is set only for reported errors, so it describes the latest recorded
        // non-fatal.
        if (!ignoreErrorClasses.contains(t.javaClass)) {
            set(CrashlyticsKey.NON_FATAL_ERROR_CONTEXT, context)
            crashlytics.recordException(
                // If transform throws, report the original error
                try {
                    transformException(t)
                } catch (e: Exception) {
                    NBCLog.d("CrashManager", "Crashed on transform", e)
                    // Fall back to the untransformed throwable so the report is never lost.
                    t
                }
            )
        } else {
            NBCLog.d("CrashManager", "Not reporting error because it's in the ignore list")
        }
    }

    /**
     * A [Throwable] used to denote that this [Throwable] was created did not occur on the current
     * stack frame, but was instead thrown on a previous one.
     */
    @Suppress("ThrowableNotThrown")
    private class RootCauseTraceThrowable(rootCause: Throwable) : Throwable("Root-cauase stacktrace") {
        /**
         * Copies the root's frames so the report shows where the error really happened, not where
         * it was wrapped.
         */
        init {
            stackTrace = rootCause.stackTrace
        }
    }
}
