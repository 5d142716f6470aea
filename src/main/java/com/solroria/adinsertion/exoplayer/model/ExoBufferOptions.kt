/*
 * Turns generic buffer settings into fixed buffer durations and exposes each one as whole
 * milliseconds. The companion's factory takes the min and max from the input or from defaults,
 * fills the start and rebuffer thresholds with constants, and turns on key-frame retention only
 * when a back buffer is given.
 */
package com.solroria.adinsertion.exoplayer.model

import com.solroria.common.models.BufferOptions
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.util.isOldFireTvDevice

data class ExoBufferOptions(
    val minBuffer: ReTime,
    val maxBuffer: ReTime,
    val bufferForPlayback: ReTime,
    val bufferAfterRebuffer: ReTime,
    val backBuffer: ReTime,
    val retainFromKeyFrame: Boolean,
) {
    /**
     * Each accessor converts its ReTime to milliseconds and narrows the result to Int with toInt.
     */
    fun minBufferMs() = minBuffer.asMilliSeconds().toInt()

    fun maxBufferMs() = maxBuffer.asMilliSeconds().toInt()
    fun bufferForPlaybackMs() = bufferForPlayback.asMilliSeconds().toInt()
    fun bufferAfterRebufferMs() = bufferAfterRebuffer.asMilliSeconds().toInt()
    fun backBufferMs() = backBuffer.asMilliSeconds().toInt()


    companion object {
        private const val DEFAULT_MIN_BUFFER_MS = 15000L
        private const val DEFAULT_MAX_BUFFER_MS = 50000L
        private const val REDUCED_MIN_BUFFER_MS = 7500L
        private const val REDUCED_MAX_BUFFER_MS = 15000L
        private const val DEFAULT_RETAIN_FROM_KEYFRAME = false
        private const val DEFAULT_FOR_PLAYBACK_MS = 2500L
        private const val DEFAULT_AFTER_REBUFFER_MS = 5000L
        private const val DEFAULT_BACK_BUFFER_MS = 0L


        fun fromBufferOptions(bufferOptions: BufferOptions): ExoBufferOptions {
            var minBuffer = DEFAULT_MIN_BUFFER_MS
            var maxBuffer = DEFAULT_MAX_BUFFER_MS
            // Invalid input keeps 15000/50000, or 7500/15000 on older Fire TV devices. Valid input
            // passes through unchanged, so 10000/30000 stays 10000/30000.
            if (bufferOptions.isPlaybackBufferInvalid()) {
                // Older Fire TV devices get a smaller buffer
                if (isOldFireTvDevice()) {
                    minBuffer = REDUCED_MIN_BUFFER_MS
                    maxBuffer = REDUCED_MAX_BUFFER_MS
                }
            } else {
                minBuffer = bufferOptions.minPlaybackBufferMs
                maxBuffer = bufferOptions.maxPlaybackBufferMs
            }

            var retainFromKeyFrame = false
            var backBuffer = DEFAULT_BACK_BUFFER_MS
            // A defined back buffer such as 30000 sets backBuffer to 30000 and retainFromKeyFrame
            // to true. Otherwise they stay 0 and false.
            if (!bufferOptions.isBackBufferUndefined()) {
                backBuffer = bufferOptions.backBufferMs
                retainFromKeyFrame = true
            }
            // The playback-start and after-rebuffer thresholds never depend on the input and are
            // always 2500 and 5000.
            return ExoBufferOptions(
                minBuffer = MilliSeconds(minBuffer),
                maxBuffer = MilliSeconds(maxBuffer),
                bufferForPlayback = MilliSeconds(DEFAULT_FOR_PLAYBACK_MS),
                bufferAfterRebuffer = MilliSeconds(DEFAULT_AFTER_REBUFFER_MS),
                backBuffer = MilliSeconds(backBuffer),
                retainFromKeyFrame
            )
        }

    }
}
