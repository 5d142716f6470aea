/*
 * Estimates current buffer health from the last reported buffer level, with listener callbacks
 * tracking player state and the memory limiter. onBufferHealthChanged stores and timestamps the
 * levels; collect subtracts the time elapsed since then while the buffer is being consumed, and
 * returns BufferHealthData.
 */
package com.sky.core.player.sdk.debug.stats

import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.cvLogger.CvLog

/**
 * Collects and returns the most recent video buffer health values, as reported by the player
 *
 * @param samplingInterval The interval between successive samples of the buffer health
 */
class BufferHealthDataCollector(
    private val samplingInterval: Long,
) : DataCollector {
    private var lastBufferInMs: Long = 0L
    private var lastMinBufferInMs: Long = 0L
    private var lastMaxBufferInMs: Long = 0L
    private var lastReportedTime = 0L
    private var lastPlayerState: PlayerState = PlayerState.STOPPED
    /**
     * A value of -1 marks the memory limiter as disabled; onMemoryLimiterChanged sets it back to
     * -1 whenever the limiter is turned off.
     */
    private var lastLimitedBufferInMs: Long = -1L

    override suspend fun collect(): Any {
        // the buffer is only being consumed while the player is in one of these states
        val isActive = lastPlayerState == PlayerState.PLAYING ||
            lastPlayerState == PlayerState.REBUFFERING ||
            lastPlayerState == PlayerState.LOADING
        val now = System.currentTimeMillis()
        val samplingInterval = now - lastReportedTime
        // Elapsed time counts as consumption only after a first report, only in an active state,
        // and only when it exceeds the configured interval. For example, with an interval of 1000,
        // a report 1500 ms ago while PLAYING deducts 1500 ms, while one 800 ms ago deducts
        // nothing.
        val currentConsumptionInMs: Long = if (lastReportedTime > 0 && samplingInterval > this@BufferHealthDataCollector.samplingInterval && isActive)
            samplingInterval
        else
            0L
        // The result is clamped at zero so that a stale report yields 0 rather than a negative
        // health.
        val bufferHealth: Long = (lastBufferInMs - currentConsumptionInMs).coerceAtLeast(0)

        CvLog.d("buffer") { "Buffer health: $bufferHealth ms" }
        return BufferHealthData(bufferHealth, lastMinBufferInMs, lastMaxBufferInMs, lastLimitedBufferInMs)
    }

    override fun onBufferHealthChanged(bufferInMs: Long, minBufferInMs: Long, maxBufferInMs: Long) {
        lastBufferInMs = bufferInMs
        lastMinBufferInMs = minBufferInMs
        lastMaxBufferInMs = maxBufferInMs
        lastReportedTime = System.currentTimeMillis()
    }

    override fun onMemoryLimiterChanged(isEnabled: Boolean, limitInMs: Long, bufferInMs: Long) {
        lastLimitedBufferInMs = if (isEnabled) bufferInMs else -1
    }

    override fun onPlayerStateChanged(state: PlayerState) {
        lastPlayerState = state
    }

    override fun tag(): String = "buffer"
}
