package com.cylara.analytics

import androidx.media3.exoplayer.ExoPlayer
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toNBCVideoInfo

/**
 * Analytics of the vertical video player: reports the session of the short-form video it shows to
 * the tracker, as the other players do (load, clip start, play, pause, seek, end, unload). With a
 * null tracker nothing is reported.
 */
open class ExoplayerAnalytics(private val eventTracker: AnalyticsEventTracker?) : MediaPlayerAnalytics {
    /** The player now playing; the playhead is read from it. */
    var exoplayer: ExoPlayer? = null

    /** The video of the next session ([trackNewVideoSession]); its initiate may be set before that. */
    var videoInfo: VideoInfo.ShortForm? = null

    override val playerName: String = "Exoplayer"

    /** Playhead of the player in ms; 0 without one. */
    override val progress: Long
        get() = exoplayer?.currentPosition ?: 0L

    /** The vertical player fills the screen. */
    override val mediaScreen: MediaScreen = MediaScreen.FULL

    private var session: Session? = null

    /** A running session: what the tracker is told about this player. */
    private inner class Session(override val videoInfo: NBCVideoInfo) : VideoPlayerAnalytics {
        override val playerName: String
            get() = this@ExoplayerAnalytics.playerName
        override val progress: Long
            get() = this@ExoplayerAnalytics.progress
        override val mediaScreen: MediaScreen
            get() = this@ExoplayerAnalytics.mediaScreen
    }

    /** Starts the session of [videoInfo], ending one still running; nothing starts without a video. */
    fun trackNewVideoSession() {
        trackUnload()
        val info = videoInfo?.toNBCVideoInfo() ?: return
        val newSession = Session(info)
        session = newSession
        eventTracker?.trackActionClipLoad(newSession, info)
    }

    /** The clip starts (again) from its beginning. */
    fun trackClip() {
        val info = session?.videoInfo ?: return
        eventTracker?.trackStreamingAnalyticsClip(info.comscore)
        eventTracker?.trackActionClipPlay(info)
    }

    fun trackPlay() {
        session?.videoInfo?.let { eventTracker?.trackActionClipPlay(it) }
    }

    fun trackPause() {
        session?.videoInfo?.let { eventTracker?.trackActionClipPause(it, mediaScreen) }
    }

    fun trackStartSeek() {
        session?.videoInfo?.let { eventTracker?.trackActionClipScrubStart(it, mediaScreen) }
    }

    fun trackSeek() {
        session?.videoInfo?.let { eventTracker?.trackActionClipScrubComplete(it, mediaScreen) }
    }

    fun trackClipEnd() {
        session?.videoInfo?.let { eventTracker?.trackActionClipEnd(it, mediaScreen) }
    }

    /** Ends the session; the next one starts with [trackNewVideoSession]. */
    fun trackUnload() {
        session?.videoInfo?.let { eventTracker?.trackActionClipUnload(it) }
        session = null
    }
}
