/*
 * Sends each log call to the shared delegate, tagged with this logger's tag.
 */
package com.sky.core.player.addon.common.internal.util

internal class NativeLoggerImpl(private val tag: String) : NativeLogger {
    override fun println(logLevel: LogLevel, throwable: Throwable?, msg: () -> String) {
        // None only serves as a configuration value, so logging at it throws rather than being
        // ignored.
        if (logLevel === LogLevel.None) {
            throw IllegalStateException("Can't log something with log level 'None' (this value is only used for configuration)")
        } else {
            NativeLogger.logDelegate?.invoke(logLevel, tag, throwable, msg)
        }
    }
}
