/*
 * Wraps a SessionEventListener and passes status, position and preroll events to it on the main
 * thread, but can hold back a REBUFFERING status that comes after a live preroll or its ads end.
 * Ad callbacks and onLivePrerollCompleted arm the delay. Position updates disarm it once playback
 * moves. sessionStatusChanged either schedules a cancellable delayed REBUFFERING, or cancels any
 * pending one and reports the new status at once.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Job

class DelayedStatusChangedController(
    private val sessionEventListener: SessionEventListener,
    private val sessionOptions: SessionOptions,
    private val threadScope: ThreadScope
) : SessionEventListener by sessionEventListener, AdListener {

    /**
     * Null right after the delay is armed, so the first update after that only records a starting
     * point. The delay is cleared only by a later update whose position differs from this one.
     */
    private var lastKnownPosition: Long? = null
    private var lastSessionStatus: SessionStatus? = null
    private var delayedJob: Job? = null

    /**
     * Set by onLivePrerollCompleted, or on the first PLAYING when no ad breaks arrived. Once it is
     * set, only a forced mark can arm the delay.
     */
    private var hasExitedPreroll: Boolean = false
    private var hasReceivedAdBreaks: Boolean = false
    private var hasPlaybackStarted: Boolean = false
    /**
     * True while the next REBUFFERING should be held back; playbackCurrentTimeChanged clears it
     * once playback has moved.
     */
    private var shouldDelayBufferingEvent: Boolean = false

    private fun cancelJob(status: SessionStatus) {
        delayedJob?.let {
            CvLog.d(TAG) { "Cancelling delayed status job, new status: $status" }
            it.cancel()
        }
        delayedJob = null
    }

    private fun cancelScheduledRebufferingAndNotifyStatus(status: SessionStatus) {
        cancelJob(status)
        notifyStatusChanged(status)
    }

    private fun handlePlayingStatus(status: SessionStatus) {
        // Only the first PLAYING counts; later PLAYING statuses change nothing here.
        if (!hasPlaybackStarted && status == SessionStatus.PLAYING) {
            hasPlaybackStarted = true
            if (!hasReceivedAdBreaks) {
                CvLog.d(TAG) { "Playback started without ad breaks, treating preroll as exited" }
                hasExitedPreroll = true
            }
        }
    }

    private fun markNextBufferingEvent(force: Boolean) {
        // Nothing is armed before the first PLAYING. After the preroll is exited, only a forced
        // mark arms the delay.
        if (hasPlaybackStarted && (force || !hasExitedPreroll)) {
            shouldDelayBufferingEvent = true
            lastKnownPosition = null
        }
    }

    internal fun notifyStatusChanged(status: SessionStatus) {
        // Duplicate statuses are dropped, so a delayed REBUFFERING that fires after a REBUFFERING
        // was already reported is not sent again.
        if (lastSessionStatus != status) {
            lastSessionStatus = status
            threadScope.postInMainThreadIfNeeded {
                sessionEventListener.sessionStatusChanged(status)
            }
        }
    }

    private fun scheduleRebufferingStatus(delay: Long) {
        // Replaces any pending job, so only the latest REBUFFERING counts down.
        cancelJob(SessionStatus.REBUFFERING)
        // Report rebuffering only if it is still ongoing once the delay has elapsed
        delayedJob = threadScope.runCancellable {
            // Waits as a child of the launched job, so cancelling the job ends the wait early.
            kotlinx.coroutines.runBlocking(it) { kotlinx.coroutines.delay(delay) }
            notifyStatusChanged(SessionStatus.REBUFFERING)
        }
    }

    /**
     * True only while a scheduled REBUFFERING has neither fired nor been cancelled.
     */
    fun isDelaying(): Boolean = delayedJob?.isActive == true

    override fun playbackCurrentTimeChanged(currentTime: Long) {
        if (hasPlaybackStarted) {
            val lastKnownPosition = lastKnownPosition
            // For example, once the delay is armed, updates of 5000 then 5000 keep it armed, while
            // 5000 then 5400 clear it. A position of 0 never clears it.
            val canExitPreroll = lastKnownPosition != null && currentTime > 0
            val hasPlayedBeyondPreroll = currentTime != lastKnownPosition

            if (shouldDelayBufferingEvent && canExitPreroll && hasPlayedBeyondPreroll) {
                shouldDelayBufferingEvent = false
            }

            this.lastKnownPosition = currentTime
        }
        threadScope.postInMainThreadIfNeeded {
            sessionEventListener.playbackCurrentTimeChanged(currentTime)
        }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        hasReceivedAdBreaks = true
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        markNextBufferingEvent(false)
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        markNextBufferingEvent(false)
    }

    override fun onAdInsertionException(exception: AdInsertionException) {
        markNextBufferingEvent(false)
    }

    /**
     * The forced mark arms the delay even though the preroll now counts as exited. A second call
     * does not arm it again.
     */
    override fun onLivePrerollCompleted() {
        if (!hasExitedPreroll) {
            hasExitedPreroll = true
            markNextBufferingEvent(true)
        }
        threadScope.postInMainThreadIfNeeded {
            sessionEventListener.onLivePrerollCompleted()
        }
    }

    override fun sessionStatusChanged(status: SessionStatus) {
        handlePlayingStatus(status)
        val manifestBufferingDelayMs = sessionOptions.livePrerollBufferingEventDelayMs
        // A zero or negative option turns delaying off. For example, with 3000 ms, a REBUFFERING
        // is reported 3 s later, unless another status such as PLAYING arrives first and cancels
        // it.
        if (shouldDelayBufferingEvent && manifestBufferingDelayMs > 0 && status == SessionStatus.REBUFFERING) {
            scheduleRebufferingStatus(manifestBufferingDelayMs)
            return
        }
        // Every other case, including a REBUFFERING when the delay is not armed, cancels any
        // pending job and reports the status at once.
        cancelScheduledRebufferingAndNotifyStatus(status)
    }

    private companion object {
        val TAG: String = DelayedStatusChangedController::class.java.name
    }
}
