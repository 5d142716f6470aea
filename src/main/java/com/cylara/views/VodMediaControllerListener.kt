/*
 * Links media-controller callbacks to a PlaybackTargetManager: play, pause and seek are forwarded
 * to it, and its position, duration and buffer values are read back. Scrub start and scrub
 * completion are also reported to the analytics tracker.
 */
package com.cylara.views

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule

class VodMediaControllerListener(private val playbackTargetManager: PlaybackTargetManager) :
    NBCMediaController.Listener {
    /**
     * Taken from AppModule when the listener is constructed, not passed in.
     */
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    override fun onPlay() {
        playbackTargetManager.play()
    }

    override fun onPause() {
        playbackTargetManager.pause()
    }

    override fun onStartSeek() {
        val info = playbackTargetManager.videoInfo
        eventTracker.trackActionClipScrubStart(
            playbackTargetManager.videoInfo,
            playbackTargetManager.currentVideoScreen,
        )
    }

    override fun onSeek(position: Int) {
        val info = playbackTargetManager.videoInfo
        // The completed scrub is logged before the seek, so it is recorded even if seekTo changes
        // the manager's state.
        eventTracker.trackActionClipScrubComplete(
            playbackTargetManager.videoInfo,
            playbackTargetManager.currentVideoScreen,
        )
        // The controller's Int position is widened to the Long that seekTo takes.
        playbackTargetManager.seekTo(position.toLong())
    }

    override val currentPosition get() = playbackTargetManager.progress

    override val currentDuration: Long get() = playbackTargetManager.duration

    override val currentBuffering: Int get() = playbackTargetManager.buffer
}
