/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the part
 * of the stream the player can seek in, in milliseconds of the current window.
 */
package com.comcast.helio.player.model

/** [streamStartTimeMs]: the wall-clock time (epoch ms) of the window's start, for a live stream; null if unknown. */
data class SeekableTimeRange(val start: Long, val end: Long, val streamStartTimeMs: Long? = null) {
    fun duration(): Long = end - start
}
