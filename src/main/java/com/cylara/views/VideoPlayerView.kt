/*
 * Provides an abstract FrameLayout base that hosts a video view inside videoContainer and ties its
 * playback to the host's start, stop, pause and resume callbacks. createVideoView builds a fresh
 * video view, registers it with playbackTargetManager, swaps it into the container and wires the
 * prepared, completion and error callbacks. onStop saves the current position and releases the
 * view; onStart rebuilds it, reloads through playbackTargetManager and seeks back. Subclasses must
 * set videoContainer, videoController and playbackTargetManager before createVideoView or any
 * lifecycle call, since all three are lateinit.
 */
package com.cylara.views

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.cylara.model.structures.NBCVideoInfo
import com.cylara.video.NBCExoMediaVideoView
import com.cylara.video.NBCExoPlayerErrorListener
import com.cylara.video.NBCMediaPlayerErrorListener
import com.cylara.video.captions.CaptionsHelper
import com.cylara.video.captions.NoOpCaptionsHelper

/**
 * Abstract class for a reusable video player view component.
 */
abstract class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts as a no-op helper over a detached TextView, so there is always a helper until a
     * subclass assigns another.
     */
    protected var captionsHelper: CaptionsHelper = NoOpCaptionsHelper("", TextView(context))

    protected lateinit var videoView: NBCExoMediaVideoView
    protected lateinit var videoContainer: ViewGroup
    protected lateinit var videoController: NBCMediaController
    protected lateinit var playbackTargetManager: PlaybackTargetManager
    /**
     * Position saved in onAppBackgrounded and restored in onAppRestored; stays 0 until the first
     * stop.
     */
    private var lastPosition: Long = 0
    open var listener: Listener? = null

    protected open fun createVideoView() {
        videoView = NBCExoMediaVideoView(context)
        // The manager must target the new view, because any earlier one was released on stop.
        playbackTargetManager.setVideoView(videoView)
        videoContainer.removeAllViews()
        videoContainer.addView(videoView)
        videoView.apply {
            setOnPreparedListener { onVideoViewPrepared(it) }
            setOnCompletionListener { listener?.onVideoCompleted() }
            // Both error listeners capture videoInfo as it is now, so a later change to videoInfo
            // does not reach them.
            setOnErrorListener(NBCMediaPlayerErrorListener(videoInfo, videoView))
            addExoPlayerListener(NBCExoPlayerErrorListener(videoInfo, videoView))
        }
        // Tapping anywhere on the player toggles the controller between shown and hidden.
        setOnClickListener {
            if (videoController.isShowing) {
                videoController.hide()
            } else {
                videoController.show()
            }
        }
    }

    protected open fun onVideoViewPrepared(mp: MediaPlayer) {
        videoController.setBuffering(false)
    }

    open var videoInfo: NBCVideoInfo? = null

    open fun onStop() {
        onAppBackgrounded()
    }

    open fun onStart() {
        onAppRestored()
    }

    /**
     * In system picture-in-picture the pause is skipped so playback continues;
     * systemPipPauseVideoAd handles pausing there.
     */
    open fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) playbackTargetManager.pauseVideoAndAd()
    }

    open fun onResume(inSystemPip: Boolean) {
        if (!inSystemPip) playbackTargetManager.playVideoAndAd()
    }

    private fun onAppBackgrounded() {
        pauseVideo()
        // Pause first, then read the position, then release, since the position must be read
        // before the player is released.
        lastPosition = videoView.currentPosition.toLong()
        videoView.release()
    }

    private fun onAppRestored() {
        createVideoView()
        playbackTargetManager.reload()
        videoView.seekTo(lastPosition.toInt())
    }

    private fun pauseVideo() {
        playbackTargetManager.pauseLocal()
    }

    fun systemPipPlayVideoAd() {
        playbackTargetManager.playVideoAndAd()
    }

    fun systemPipPauseVideoAd() {
        playbackTargetManager.pauseVideoAndAd()
    }

    /**
     * Reads the live view, so videoView must have been created first.
     */
    val playbackTimeMillis: Long
        get() = videoView.currentPosition.toLong()

    interface Listener {
        fun onVideoCompleted()
    }
}
