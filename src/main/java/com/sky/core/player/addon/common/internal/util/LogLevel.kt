/*
 * The levels of the addons' native logger, lowest first.
 */
package com.sky.core.player.addon.common.internal.util

enum class LogLevel { Verbose, Debug, Info, Warning, Error, None;

    companion object {
        fun fromOrdinal(ordinal: Int): LogLevel = values().getOrElse(ordinal) { None }
    }
}
