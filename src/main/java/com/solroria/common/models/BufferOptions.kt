/*
 * Holds buffer sizes in milliseconds, where -1 means not set, and checks them against a fixed
 * 5,000 ms floor.
 */
package com.solroria.common.models

import timber.log.Timber

data class BufferOptions(
    val minPlaybackBufferMs: Long = -1,
    val maxPlaybackBufferMs: Long = -1,
    val backBufferMs: Long = -1
) {
    companion object {
        private const val MINIMUM_BUFFER_MS = 5_000L
    }

    /**
     * These checks only log through Timber and never throw, so out-of-range values are still
     * stored.
     */
    init {
        if (minPlaybackBufferMs > maxPlaybackBufferMs)
            Timber.d("Minimum playback buffer can not be greater than the maximum playback buffer")

        if (minPlaybackBufferMs < MINIMUM_BUFFER_MS)
            Timber.d("Minimum playback buffer is set below the minimum allowable threshold.")
    }

    /**
     * Uses <= and >=, so a minimum of exactly 5,000 or equal to the maximum counts as invalid; the
     * defaults (-1, -1) also return true.
     */
    fun isPlaybackBufferInvalid(): Boolean = minPlaybackBufferMs <= MINIMUM_BUFFER_MS || minPlaybackBufferMs >= maxPlaybackBufferMs
    fun isBackBufferUndefined(): Boolean = backBufferMs < 0
}
