/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the part
 * of the stream the player can seek in, in milliseconds of the current window.
 */
package com.comcast.helio.player.model

data class SeekableTimeRange(val start: Long, val end: Long) {
    fun duration(): Long = end - start
}
