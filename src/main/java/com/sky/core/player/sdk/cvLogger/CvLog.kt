/*
 * Sends log lines at five priorities to whichever delegate is installed, or drops them when none
 * is. Each level function forwards to println, which takes the message as a lambda, so the text is
 * not built when no delegate is installed.
 */
package com.sky.core.player.sdk.cvLogger

import com.sky.core.player.sdk.cvLogger.delegates.LogDelegate

/**
 * The SDK's logger. Messages go to the delegate that [CvLogger.enable] installs; until then they
 * are dropped. A throwable is appended to the message with its stack trace.
 */
object CvLog {
    const val TAG = "CVSDK"

    /**
     * Volatile so a delegate installed on one thread is seen by loggers on others.
     */
    @Volatile
    internal var logDelegate: LogDelegate? = null

    /**
     * With no message given, the throwable's message is logged; with neither, the delegate gets
     * null.
     */
    fun v(tag: String = TAG, throwable: Throwable? = null, message: () -> Any? = { throwable?.message }) =
        println(CvLogPriority.VERBOSE, tag, throwable, message)

    fun d(tag: String = TAG, throwable: Throwable? = null, message: () -> Any? = { throwable?.message }) =
        println(CvLogPriority.DEBUG, tag, throwable, message)

    fun i(tag: String = TAG, throwable: Throwable? = null, message: () -> Any? = { throwable?.message }) =
        println(CvLogPriority.INFO, tag, throwable, message)

    fun w(tag: String = TAG, throwable: Throwable? = null, message: () -> Any? = { throwable?.message }) =
        println(CvLogPriority.WARN, tag, throwable, message)

    fun e(tag: String = TAG, throwable: Throwable? = null, message: () -> Any? = { throwable?.message }) =
        println(CvLogPriority.ERROR, tag, throwable, message)

    fun d(tag: String, message: String) = d(tag) { message }

    fun println(
        priority: CvLogPriority,
        tag: String,
        throwable: Throwable? = null,
        message: () -> Any?
    ) {
        // Read once into a local so a concurrent change cannot swap the delegate between the check
        // and the call.
        val delegate = logDelegate ?: return
        delegate.log(priority, delegate.trimLogTag(tag)) {
            throwable?.let { "${message()}\n${it.stackTraceToString()}" } ?: message()
        }
    }
}
