/*
 * Holds the minimum log level as one immutable logging setting.
 */
package com.sky.core.player.sdk.data

data class LoggingConfiguration(
    val minLogLevel: LogLevel
)
