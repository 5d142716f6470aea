/*
 * Shows video in a picture-in-picture view: an NBCExoMediaVideoView plays an NBCVideoInfo, and a
 * PlaybackTargetManager coordinates the video, the ad view and the controller. loadVideo builds
 * the ad configuration and a new manager, then calls createVideoView, which hands the new view to
 * that manager. The manager must therefore exist before any view is created. VideoPipView
 * lifecycle calls drive the rest: onStop saves the position and releases the view, and onStart
 * rebuilds the view and seeks back. Captions use a no-op helper until the media player reports it
 * is prepared.
 */
package com.cylara.views

import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.widget.TextView

import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.VideoInitiate
import com.cylara.databinding.PipPlayerExomediaBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.video.NBCExoMediaVideoView
import com.cylara.video.NBCExoPlayerErrorListener
import com.cylara.video.NBCMediaPlayerErrorListener
import com.cylara.video.captions.CaptionsHelper
import com.cylara.video.captions.NoOpCaptionsHelper
import com.cylara.video.captions.captionsHelperFor

class ExoMediaPlayer(context: Context, override val isAnchorDynamic: Boolean = true) : VideoPipView(context) {
    override val swipeDismissListener: SwipeDismissTouchListener
    private val binding = PipPlayerExomediaBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Does nothing until onVideoViewPrepared replaces it, so the CC toggle wired in init can be
     * tapped before any video is ready.
     */
    private var captionsHelper: CaptionsHelper = NoOpCaptionsHelper("", TextView(context))
    /**
     * Milliseconds saved in onStop and restored in onStart after the view is rebuilt.
     */
    private var lastPosition: Long = 0
    private lateinit var videoView: NBCExoMediaVideoView
    private lateinit var playbackTargetManager: PlaybackTargetManager
    /**
     * Videos loaded since the last close: a third loadVideo gives continuousStreams 3, and close
     * resets the count to 0.
     */
    private var streamsCount = 0

    var videoCompletedListener: OnVideoCompletedListener? = null

    init {
        swipeDismissListener = SwipeDismissTouchListener(this, null) { _, _ ->
            close()
        }
        // The lambda reads captionsHelper on each click, so it uses whichever helper is current.
        binding.videoController.setCCToggleClick {captionsHelper.toggleCaptions()}
    }

    interface OnVideoCompletedListener {
        fun onVideoCompleted()
    }

    /**
     * Needs videoView, which is lateinit, so it throws if called before the first loadVideo.
     */
    fun getPlaybackTimeMillis() = videoView.currentPosition.toLong()

    private fun createVideoView() {
        videoView = NBCExoMediaVideoView(context).apply {
            setProgressPollDelay(250) // 4 times a second
            setProgressCallback(AppModule.eventTracker.AnalyticsPlayheadCallback())
        }
        // Reads playbackTargetManager, so the first call must come after loadVideo has assigned
        // it.
        playbackTargetManager.setVideoView(videoView)

        binding.pipVideoContainer.apply {
            // Each loadVideo or onStart adds a new view, so the old one is removed first.
            removeAllViews()
            addView(videoView)
        }
        videoView.setOnPreparedListener {onVideoViewPrepared(it)}
        videoView.setOnCompletionListener { videoCompletedListener?.onVideoCompleted() }
        videoView.setOnErrorListener(NBCMediaPlayerErrorListener(videoInfo, videoView))
        videoView.addExoPlayerListener(NBCExoPlayerErrorListener(videoInfo, videoView))

        // A tap anywhere on this view toggles the controller.
        setOnClickListener {
            binding.videoController.apply{
                if (isShowing) hide() else show()
            }
        }
    }

    /**
     * Captions are built here because the helper needs the prepared MediaPlayer, and srtUrl may be
     * null.
     */
    private fun onVideoViewPrepared(mp: MediaPlayer) {
        binding.videoController.setBuffering(false)

        val srtUrl = videoInfo?.srtUrl
        captionsHelper = captionsHelperFor(srtUrl, mp, videoView, binding.captionText)
        captionsHelper.prepareCaptions()
    }

    fun loadVideo(video: NBCVideoInfo, videoInitiate: VideoInitiate) {
        // Ends the previous video on the old manager before a new one replaces it.
        if (videoInfo != null) playbackTargetManager.onVideoEnd()

        videoInfo = video

        video.apply {
            searchTerm = AnalyticsSearchTerm.getAndReset()
            // Pre-increment, so the first video after a reset gets 1.
            continuousStreams = ++streamsCount
        }

        // Uses a default VideoPreroll when the app config has none.
        val prerollConfig = AppModule.modelStore.appConfig.videoPreroll ?: Config.VideoPreroll()

        // networkId fills three of the arguments, and the site fallback id depends on whether the
        // video is live.
        val configData = FreewheelAdManager.ConfigData(
            prerollConfig.serverUrl,
            prerollConfig.networkId,
            prerollConfig.playerProfile,
            prerollConfig.networkId,
            if (video.isLive) prerollConfig.siteFallbackIdLive else prerollConfig.siteFallbackIdOnDemand,
            prerollConfig.networkId,
            prerollConfig.assetFallbackId,
            AppModule.adIdHelper.playAdvertisingId
        )

        playbackTargetManager = PlaybackTargetManager(
            binding.videoController,
            binding.ad,
            configData,
            video,
            this,
            audioFocusChangeListener
        )

        binding.videoController.setListener(VodMediaControllerListener(playbackTargetManager))

        // Must follow the manager assignment above.
        createVideoView()
        playbackTargetManager.play(videoInitiate)
        binding.videoController.setShareContents(video.title, video.url, video.adobeMap)
        // Clears caption text left over from the previous video.
        binding.captionText.text = ""
        AppModule.eventBus.post(PipView.PipStateChangeEvent(state))
    }


    /**
     * The clip end is tracked with the current position before the manager ends the video, and
     * adManager may be null.
     */
    fun onVideoComplete() {
        videoInfo?.let {
            AppModule.eventTracker
                    .trackActionClipEnd(
                            it,
                            playbackTargetManager.currentVideoScreen,
                            videoView.currentPosition
                    )
        }
        playbackTargetManager.onVideoEnd()
        binding.ad.adManager?.mainVideoIsComplete()
    }

    override fun onAudioFocusLoss() {
        if (videoView.isPlaying) playbackTargetManager.pause()
    }

    /**
     * Undoes onStop: it builds a new view, reloads, seeks to the saved position and then plays.
     */
    override fun onStart() {
        createVideoView()
        playbackTargetManager.reload()
        videoView.seekTo(lastPosition.toInt())
        playbackTargetManager.play(VideoInitiate.AUTO)
        if (isPip) binding.videoController.hide(false)
        binding.ad.onStart()
    }

    override fun onResume(inSystemPip: Boolean) {
        // In system PiP, playback keeps running, but the ad still gets its lifecycle call.
        if (!inSystemPip) {
            playbackTargetManager.playVideoAndAd()
        }
        binding.ad.onResume()
    }

    override fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) {
            playbackTargetManager.pauseVideoAndAd()
        }
        binding.ad.onPause()
    }

    override fun onStop(isFinishing: Boolean) {
        playbackTargetManager.pauseLocal()
        // The position is saved before release so that onStart can seek back to it.
        lastPosition = videoView.currentPosition.toLong()
        videoView.release()
        binding.ad.onStop()
    }

    override fun onDestroy() {
        binding.ad.onDestroy()
    }

    override fun onFullscreenClicked(click: OnClickListener) {
        binding.videoController.setFullScreenButtonClick(click)
    }

    override fun onPipToggleClicked(click: OnClickListener) {
        binding.videoController.setPipToggleClick(click)
    }

    /**
     * Taps and swipes go to the overlay, and a swipe dismiss ends in close through the listener
     * set in init.
     */
    override fun onEnterPipMode(pipModeClickListener: OnClickListener) {
        binding.videoController.hide()
        binding.clickOverlay.apply {
            setOnClickListener(pipModeClickListener)
            setOnTouchListener(swipeDismissListener)
        }
    }

    /**
     * Clears the overlay handlers that onEnterPipMode set.
     */
    override fun onEnterOverlayMode() {
        binding.clickOverlay.apply {
            setOnTouchListener(null)
            setOnClickListener(null)
            isClickable = false
        }
    }

    override fun close() {
        // Resets the count so the next loadVideo starts again at 1.
        streamsCount = 0
        videoView.release()
        binding.ad.dispose()
        playbackTargetManager.onVideoEnd()
        super.close()
    }

    override fun systemPipResume() {
        playbackTargetManager.playVideoAndAd()
    }

    override fun systemPipPause() {
        playbackTargetManager.pauseVideoAndAd()
    }
}
