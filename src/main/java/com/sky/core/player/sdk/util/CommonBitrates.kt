/*
 * Bitrates the SDK caps video at, in bits per second.
 */
package com.sky.core.player.sdk.util

object CommonBitrates {
    /** The highest bitrate of an HD (1080p) variant. */
    const val HD_BITRATE: Long = 6_000_000L
}
