/*
 * Sealed bitrate type with a helper that converts bps to kbps.
 */
package com.sky.core.player.addon.common.internal.data

/**
 * Sealed class representing a bitrate.
 */
sealed class Bitrate {
    /** A track's bitrate in bits per second; it prints as the bare number (track lists show "1992684/ideal"). */
    data class Bps(val bps: Int) : Bitrate() {
        override fun toString(): String = bps.toString()
    }

    companion object {
        fun bpsToKbps(bps: Int): Int {
            // Integer division truncates, so 1999 bps gives 1.
            return bps / 1000
        }
    }
}
