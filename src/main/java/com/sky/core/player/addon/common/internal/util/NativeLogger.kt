/*
 * Declares a logger whose level helpers all forward to println, wrapping the text in a lambda;
 * NativeLoggerImpl passes every call to one shared delegate.
 */
package com.sky.core.player.addon.common.internal.util

interface NativeLogger {
    companion object {
        /**
         * Shared by every logger; NativeLoggerImpl drops messages while it is null.
         */
        var logDelegate: ((LogLevel, String, Throwable?, () -> String) -> Unit)? = null
    }

    /**
     * msg is a lambda so the delegate can decide whether to build the text at all.
     */
    fun println(logLevel: LogLevel, throwable: Throwable? = null, msg: () -> String)

    fun verbose(msg: String, throwable: Throwable? = null) {
        println(LogLevel.Verbose, throwable) { msg }
    }

    fun debug(msg: String, throwable: Throwable? = null) {
        println(LogLevel.Debug, throwable) { msg }
    }

    fun info(msg: String, throwable: Throwable? = null) {
        println(LogLevel.Info, throwable) { msg }
    }

    fun warn(msg: String, throwable: Throwable? = null) {
        println(LogLevel.Warning, throwable) { msg }
    }

    fun error(msg: String, throwable: Throwable? = null) {
        println(LogLevel.Error, throwable) { msg }
    }
}
