/*
 * Wraps a Playmaker video view in a picture-in-picture-capable player that shows a media
 * controller and reports playback to analytics and the event bus. loadVideo must run first: it
 * builds the PlaymakerVideoView, wires its playback callbacks back into the controller, and then
 * starts loading. Controller buttons, lifecycle callbacks, audio-focus loss and system PiP all go
 * through resume and pause. Those two methods keep analytics, audio focus and the PlayEvent and
 * PauseEvent posts in step with the view's real playing state. AnalyticsHelper reads the shared
 * videoInfo and mode, so it always reports on the current clip and screen.
 */
package com.cylara.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.cylara.R
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.VideoInitiate
import com.cylara.analytics.VideoScreen
import com.cylara.databinding.PipPlayerPlaymakerBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.analytics.VideoPlayerAnalytics
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.views.NBCMediaController
import com.cylara.views.SwipeDismissTouchListener
import com.cylara.views.VideoPipView
import com.cylara.views.VideoPipView.PauseEvent
import com.cylara.views.VideoPipView.PlayEvent
import com.cylara.views.PipView.PipStateChangeEvent

class PlaymakerPlayer(
    context: Context,
    override val isAnchorDynamic: Boolean = false
) : VideoPipView(context) {

    private val binding: PipPlayerPlaymakerBinding = PipPlayerPlaymakerBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Created only in createVideoView, so pause, close, onDestroy and the lifecycle callbacks
     * throw if they run before loadVideo.
     */
    private lateinit var videoView: PlaymakerVideoView

    private var pausedToBackground = false

    /**
     * A swipe that dismisses the view closes the player, which releases the video view, analytics
     * session and audio focus.
     */
    override val swipeDismissListener = SwipeDismissTouchListener(this, null, onDismiss = { _: View, _: Any? ->
        close()
    })

    private val showHideControllerClickListener = OnClickListener {
        // Tapping the player flips the controller between shown and hidden.
        binding.videoController.run { isShowing.let { if (it) hide() else show() } }
    }

    private val analyticsHelper = AnalyticsHelper()

    /**
     * Steps run in a fixed order: videoInfo is set first because every AnalyticsHelper call reads
     * it, the view is created before the controller is configured because the CC toggle comes from
     * videoView, and audio focus is requested before load starts playback.
     */
    fun loadVideo(video: NBCVideoInfo, videoInitiate: VideoInitiate) = with(binding) {
        videoInfo = video
        video.initiate = videoInitiate
        createVideoView()
        analyticsHelper.trackVideoSession()
        videoController.run {
            setBuffering(true)
            setLiveStatus(true)
            setShowSeek(false)
            isPlaying = true
            hide(false)
            setShareContents(video.title, video.url, video.adobeMap)
            setCCToggleClick(videoView.ccToggleClickListener)
        }
        analyticsHelper.trackLoadVideo()
        AppModule.eventBus.post(VideoPipView.PlayEvent(false))
        abandonAudioFocus(context, audioFocusRequest)
        audioFocusRequest = requestAudioFocus(context, audioFocusChangeListener)
        AppModule.eventBus.post(PipStateChangeEvent(state))
        videoView.load(video.id)
    }

    private fun createVideoView() = with(binding) {
        // Clears any earlier player view, so a second loadVideo replaces the video instead of
        // stacking another one.
        if (this@PlaymakerPlayer::videoView.isInitialized) videoView.destroy()
        pipVideoContainer.removeAllViews()
        videoView = PlaymakerVideoView(pipVideoContainer)
        videoView.setEventListener(PlaymakerEventListener())
        // The controller's listener delegates to the new view, so it must be rebuilt for each
        // view.
        videoController.setListener(PlaymakerMediaControllerListener(videoView))
        setOnClickListener(showHideControllerClickListener)
    }

    /**
     * Every controller call except play and pause goes straight to the video view, which
     * implements NBCMediaController.Listener. Play and pause are routed through resume and pause
     * so analytics, audio focus and bus events stay in sync.
     */
    inner class PlaymakerMediaControllerListener(base: NBCMediaController.Listener) : NBCMediaController.Listener by base {
        override fun onPlay() {
            resume(VideoInitiate.MANUAL, true)
        }

        override fun onPause() {
            pause(showControls = true)
        }
    }

    inner class PlaymakerEventListener : PlaymakerVideoView.PlaymakerEventListener {

        override fun onBuffer() {
            NBCLog.d(TAG, "onBuffer")
            binding.videoController.setBuffering(true)
        }

        override fun onPlay() {
            NBCLog.d(TAG, "onPlay")
            binding.videoController.apply {
                setBuffering(false)
                isPlaying = true
            }
        }

        override fun onPause() {
            NBCLog.d(TAG, "onPause")
            binding.videoController.isPlaying = false
        }

        /**
         * Reports the failure, then picks a message: no active network gives the no-connection
         * text, and any other cause gives the general video failure text.
         */
        override fun onError(error: String) {
            NBCLog.e(TAG, "onError: $error")
            NBCLog.e("VideoErrorHelper", "Failed to play video: ${videoInfo?.id}")
            NBCLog.e("VideoErrorHelper", "contentSrc: ${videoInfo?.contentSrc}")
            AppModule.crashManager.reportNonfatal(Exception("PlaymakerVideoView Error"), "Error: $error, Video info: ${videoInfo?.id} ${videoInfo?.contentSrc}")
            val networkInfo = AppModule.connectivityHelper.getActiveNetworkInfo(context)
            if (networkInfo == null) {
                NBCLog.w("DEBUG", "mp error no net")
                Toast.makeText(context, R.string.network_failure_video_no_conn, Toast.LENGTH_LONG).show()
            } else {
                NBCLog.w("DEBUG", "mp error something else")
                Toast.makeText(context, R.string.network_failure_video, Toast.LENGTH_LONG).show()
            }
        }

        override fun onFatalError(error: String) {
            NBCLog.e(TAG, "onFatalError: $error")
            Toast.makeText(context, "Problem loading video.", Toast.LENGTH_LONG).show()
            AppModule.crashManager.reportNonfatal(Exception("PlaymakerVideoView Fatal Error"), "Error: $error, Video info: ${videoInfo?.id} ${videoInfo?.contentSrc}")
            // Reloads only once playback is past position 10,000. It is posted to the view's queue
            // so the reload runs after this callback returns. Earlier failures just show the
            // toast.
            if (videoView.currentPosition > 0 && videoView.currentPosition > 10_000) {
                videoView.post {
                    videoView.reload()
                }
            }
        }

        override fun onEvent(event: String) {
            NBCLog.d(TAG, "onEvent: $event")
        }

        private val TAG = "Playmaker Event"
    }

    fun resume(videoInitiate: VideoInitiate = VideoInitiate.MANUAL, showControls: Boolean = true, fromBackground: Boolean = false) {
        // With no video loaded, resume does nothing.
        val video = videoInfo ?: return
        // Returns early if already playing, so a repeated resume from lifecycle and controller
        // paths never double-counts analytics or requests focus twice.
        if (videoView.isPlaying()) return
        video.initiate = videoInitiate
        analyticsHelper.trackResume()
        AppModule.eventBus.post(PlayEvent(false))
        audioFocusRequest = requestAudioFocus(context, audioFocusChangeListener)
        // A return from the background uses appForegrounded, which pairs with appBackgrounded in
        // pause. Every other resume uses the plain onPlay.
        if (fromBackground) {
            videoView.appForegrounded()
        } else {
            videoView.onPlay()
        }

        binding.videoController.run {
            setShowSeek(false)
            isPlaying = true
        }
        if (showControls) binding.videoController.show()
    }

    fun pause(showControls: Boolean = true, toBackground: Boolean = false) {
        // The same guard as resume: pausing a stopped player sends no pause analytics or
        // PauseEvent.
        if (!videoView.isPlaying()) return
        if (toBackground) {
            pausedToBackground = true
            videoView.appBackgrounded()
        } else {
            videoView.onPause()
        }
        // show(0) passes 0 to the controller, while resume calls show() with no argument.
        if (showControls) binding.videoController.show(0)
        binding.videoController.isPlaying = false
        analyticsHelper.trackPause()
        AppModule.eventBus.post(PauseEvent(false))
    }

    override fun close() {
        super.close()
        // Destroys the view after the base close and before the final analytics unload. The focus
        // request is then cleared, so a later close passes null.
        videoView.destroy()
        analyticsHelper.trackClose()
        abandonAudioFocus(context, audioFocusRequest)
        audioFocusRequest = null
    }

    override fun systemPipResume() = resume()

    /**
     * System PiP pauses without showing controls and without backgrounding the view.
     */
    override fun systemPipPause() = pause(false, false)

    override fun onFullscreenClicked(click: OnClickListener) {
        binding.videoController.setFullScreenButtonClick(click)
    }

    override fun onPipToggleClicked(click: OnClickListener) {
        binding.videoController.setPipToggleClick(click)
    }

    // Lifecycle methods

    override fun onStart() {
        // Passes fromBackground true to match the background pause in onStop. In PiP the
        // controller is then hidden again, because resume has shown it.
        if (pausedToBackground) {
            pausedToBackground = false
            resume(VideoInitiate.AUTO, true, true)
        }
        if (isPip) {
            binding.videoController.hide(false)
        }
    }

    override fun onResume(inSystemPip: Boolean) {
        // While in system PiP, the activity's own resume and pause are ignored, so the video keeps
        // its state across those transitions.
        if (!inSystemPip) {
            resume(VideoInitiate.MANUAL, false)
        }
    }

    override fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) {
            pause(showControls = false)
        }
    }

    override fun onDestroy() {
        videoView.destroy()
    }

    override fun onStop(isFinishing: Boolean) {
        // A finishing activity tears the player down. Otherwise playback is paused into the
        // background so onStart can bring it back.
        if (isFinishing) {
            close()
        } else {
            pause(showControls = true, toBackground = true)
        }
    }

    // Audio focus

    override fun onAudioFocusLoss() {
        pause(true, false)
    }

    // Analytics

    inner class AnalyticsHelper : VideoPlayerAnalytics {
        private val eventTracker = AppModule.eventTracker

        fun trackVideoSession() {
            videoInfo?.let { eventTracker.trackActionClipLoad(this, it) }
        }

        fun trackLoadVideo() {
            videoInfo?.let {
                eventTracker.trackStreamingAnalyticsClip(it.comscore)
                eventTracker.trackActionClipPlay(it)
            }
        }

        fun trackResume() {
            videoInfo?.let {
                // Play and pause stream events pass 0L instead of the view's current position.
                eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0L)
                eventTracker.trackActionClipPlay(it)
            }
        }

        fun trackPause() {
            videoInfo?.let {
                eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, 0L)
                eventTracker.trackActionClipPause(it, mediaScreen)
            }
        }

        fun trackClose() {
            videoInfo?.let { eventTracker.trackActionClipUnload(it) }
        }

        /**
         * Maps the display mode to an analytics screen: OVERLAY and NONE both report NORMAL. For
         * example, a player in Mode.PIP tags clip events with VideoScreen.PIP.
         */
        override val playerName get() = "Playmaker"

        override val mediaScreen
            get() = when (mode) {
                Mode.PIP -> VideoScreen.PIP
                Mode.OVERLAY -> VideoScreen.NORMAL
                Mode.FULLSCREEN -> VideoScreen.FULL
                Mode.NONE -> VideoScreen.NORMAL
            }

        override val videoInfo
            get() = this@PlaymakerPlayer.videoInfo

        override val progress
            get() = videoView.currentPosition
    }

    // Overlay

    override fun onEnterPipMode(pipModeClickListener: OnClickListener) = binding.run {
        videoController.hide()
        pipModeOverlay.setOnClickListener(pipModeClickListener)
        // In PiP the overlay takes the swipe gesture without fading the view, and a tap runs the
        // given PiP listener.
        swipeDismissListener.changeAlphaOnSwipe = false
        pipModeOverlay.setOnTouchListener(swipeDismissListener)
    }

    override fun onEnterOverlayMode() = binding.run {
        // Leaving PiP removes both overlay listeners and makes it unclickable, so taps reach the
        // player's own show/hide listener again.
        pipModeOverlay.setOnTouchListener(null)
        pipModeOverlay.setOnClickListener(null)
        pipModeOverlay.isClickable = false
    }

}
