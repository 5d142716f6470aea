/*
 * Sealed bitrate type with a helper that converts bps to kbps.
 */
package com.sky.core.player.addon.common.internal.data

/**
 * Sealed class representing a bitrate.
 */
sealed class Bitrate {
    companion object {
        fun bpsToKbps(bps: Int): Int {
            // Integer division truncates, so 1999 bps gives 1.
            return bps / 1000
        }
    }
}
