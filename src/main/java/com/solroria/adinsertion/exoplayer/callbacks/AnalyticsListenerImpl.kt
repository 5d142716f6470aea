/*
 * Translates ExoPlayer analytics events into calls on the PlayerCallbackListener, mostly passing
 * values straight through. Seek events are handled differently: the status change is sent at once
 * on the calling thread. The seek position is then converted by the suspending calculatePlayhead
 * in a coroutine on a main-thread scope and reported afterwards, in arrival order. The player lambda is
 * called only when the timeline changes, to read the current video format.
 */
package com.solroria.adinsertion.exoplayer.callbacks

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerStatus
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A [AnalyticsListener] implementation.
 *
 * @param callbackListener The [PlayerCallbackListener] implementation.
 * @param provideExoPlayer A lambda that returns an implementation of [SimpleExoPlayer].
 * @param calculatePlayhead Converts a player position and window index into the playhead time.
 */
internal class AnalyticsListenerImpl(
    private val callbackListener: PlayerCallbackListener,
    private val provideExoPlayer: () -> SimpleExoPlayer?,
    private val calculatePlayhead: suspend (playerPosition: ReTime, currentIndex: Int) -> ReTime
) : AnalyticsListener {

    /**
     * Main-thread scope used only by the seek callbacks, so the suspending playhead conversion does
     * not block the thread that delivers analytics events.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate)

    private var lastSeekJob: Job? = null

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
        callbackListener.droppedFramesChange(droppedFrames)
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        callbackListener.renderedFirstFrame()
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
        callbackListener.statusChange(PlayerStatus.SEEKING)
        // Launched after statusChange returns, so SEEKING is sent before seekStarted. The position
        // comes from the event rather than the live player; for example, a seek begun at 12000 ms
        // in window 1 is converted from exactly those two values.
        val previous = lastSeekJob
        lastSeekJob = scope.launch {
            val pts = calculatePlayhead(
                MilliSeconds(milliSeconds = eventTime.currentPlaybackPositionMs),
                eventTime.windowIndex
            )
            previous?.join()
            callbackListener.seekStarted(pts)
        }
    }

    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        if (reason != Player.DISCONTINUITY_REASON_SEEK) return
        callbackListener.statusChange(PlayerStatus.SEEKED)
        // Follows the same order as seek start: SEEKED is sent first, then seekCompleted once the
        // playhead has been computed from the event's position and window index.
        val previous = lastSeekJob
        lastSeekJob = scope.launch {
            val pts = calculatePlayhead(
                MilliSeconds(milliSeconds = eventTime.currentPlaybackPositionMs),
                eventTime.windowIndex
            )
            previous?.join()
            callbackListener.seekCompleted(pts)
        }
    }

    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {
        callbackListener.volumeChange(volume)
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {

        val bufferedPosition = MilliSeconds(milliSeconds = eventTime.totalBufferedDurationMs)

        // With no player, bitrate and frame rate are not reported at all. With a player but no
        // current video format, 0 and 0f are sent. The buffered duration below is reported in
        // every case.
        provideExoPlayer()?.let { player ->
            // set new bitrate and frame rate.  These two values are stored in [videoFormat].
            callbackListener.bitrateChange(player.videoFormat?.bitrate ?: 0)
            callbackListener.framerateChange(player.videoFormat?.frameRate ?: 0f)
        }

        // set new buffered duration
        callbackListener.bufferChange(bufferedPosition)
    }

    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        callbackListener.videoSizeChange(width, height)
    }

}
