/*
 * Holds the minimum log level as one immutable logging setting.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.internal.util.LogLevel

data class LoggingConfiguration(
    val minLogLevel: LogLevel
)
