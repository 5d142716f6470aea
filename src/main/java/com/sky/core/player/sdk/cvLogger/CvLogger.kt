/*
 * Hooks a bridge into NativeLogger as soon as the object is first touched. The bridge maps each
 * LogLevel to a CvLogPriority and appends the stack trace of any throwable. It then forwards the
 * message to the delegate installed by enable. Until enable runs, the delegate is null and
 * messages are dropped.
 */
package com.sky.core.player.sdk.cvLogger

import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.sdk.cvLogger.delegates.DefaultLogDelegate
import com.sky.core.player.sdk.cvLogger.delegates.LogDelegate
import com.sky.core.player.sdk.data.LoggingConfiguration

/**
 * Forwards log messages from [NativeLogger] to the configured [LogDelegate].
 */
public object CvLogger {

    /**
     * Held (volatile) by CvLog, so that a delegate set by enable on one thread is seen by threads
     * that log through the bridge or through CvLog.
     */
    public var logDelegate: LogDelegate?
        get() = CvLog.logDelegate
        private set(value) { CvLog.logDelegate = value }

    init {
        NativeLogger.logDelegate = ::kmpToCvsdkLogDelegate
    }

    private fun kmpToCvsdkLogDelegate(
        level: LogLevel,
        tag: String,
        throwable: Throwable?,
        message: () -> Any?
    ) {
        val cvsdkLoglevel = when (level) {
            LogLevel.Verbose -> CvLogPriority.VERBOSE
            LogLevel.Debug -> CvLogPriority.DEBUG
            LogLevel.Info -> CvLogPriority.INFO
            LogLevel.Warning -> CvLogPriority.WARN
            LogLevel.Error -> CvLogPriority.ERROR
            // LogLevel.None has no priority, so reaching it throws IllegalStateException instead
            // of logging.
            LogLevel.None -> error(
                "Logging with level $level should have been prevented prior to this point"
            )
        }
        // The message stays a lambda, so the string is built only if the delegate invokes it.
        logDelegate?.log(cvsdkLoglevel, tag) {
            // With a throwable, the text is the message, a newline, then the full stack trace, for
            // example "failed\njava.io.IOException: ...". Without one, it is the message as given.
            throwable?.let { "${message()}\n${it.stackTraceToString()}" } ?: message()
        }
    }

    /**
     * Enables logging through provided delegates
     *
     * @param loggingConfiguration Configuration for the logging feature
     */
    public fun enable(loggingConfiguration: LoggingConfiguration) {
        logDelegate = DefaultLogDelegate(loggingConfiguration.minLogLevel)
    }
}
