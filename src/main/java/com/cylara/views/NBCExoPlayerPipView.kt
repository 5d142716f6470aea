/*
 * Hosts a picture-in-picture video player that pairs an NBCExoPlayer wrapping a media3 ExoPlayer
 * with a preroll ad view and a custom media controller, all inflated from one binding. loadVideo
 * records the clip in videoInfo, configures the ad view from the app's preroll config, builds a
 * fresh player through createVideoView and calls playVideo. playVideo either resumes the player's
 * current media item or runs the ad view's begin flow, which resolves the content URL and then
 * starts playback. Lifecycle callbacks pause, release and rebuild the player and pass each step to
 * the ad view. The videoSessionStarted flag ties playNewVideo, the pause analytics and onVideoEnd
 * together, so load, pause and unload events are sent only inside a started session.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.MediaScreen
import com.cylara.analytics.VideoInitiate
import com.cylara.analytics.VideoPlayerAnalytics
import com.cylara.databinding.PipPlayerExoplayerBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.enabledAndLogAndValue
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.NetworkUtils
import com.cylara.utils.PopupUtils
import com.cylara.utils.isSystemPip
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView
import com.cylara.video.abandonAudioFocus
import com.cylara.video.captions.CaptionsHelper
import com.cylara.video.requestAudioFocus
import rx.android.schedulers.AndroidSchedulers

/**
 * Lets createVideoView type its local view as the media3 PlayerView while it holds an
 * NBCPlayerView instance.
 */
typealias ExoPlayerView = PlayerView

class NBCExoPlayerPipView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override val isAnchorDynamic: Boolean = true
) : VideoPipView(context, attrs, defStyleAttr) {

    private val fullScale: Float = 1f
    /**
     * Height-to-width factor for 16:9 video: 9 / 16 = 0.5625, so a width of 320 px gives a height
     * of 180 px in occupiedHeight.
     */
    private val sixteenNineRatio: Float = 0.5625f
    private val baseOffset: Float = resources.getDimension(R.dimen.pip_offset)
    private val targetPipWidth: Float = resources.getDimension(R.dimen.pip_width)

    private lateinit var captionsHelper: CaptionsHelper

    /**
     * Defaults to a no-op, so the ended callback in createVideoView can invoke it before any
     * listener has been registered.
     */
    private var videoEndedListener: () -> Unit = {}

    /** Kept for every player createVideoView builds, the one onStart rebuilds too. */
    fun onVideoEnded(endedListener: () -> Unit) {
        videoEndedListener = endedListener
    }

    /**
     * A swipe closes the whole player. The listener is attached to the click overlay in
     * onEnterPipMode and detached in onEnterOverlayMode.
     */
    override val swipeDismissListener = SwipeDismissTouchListener(this, null) { _, _ -> close() }

    /**
     * Connects the controller UI to this view. The getters read exoPlayer on every call, so they
     * follow whichever player createVideoView built last.
     */
    private val mediaControllerListener = object : NBCMediaController.Listener {
        override val currentPosition: Long
            get() = exoPlayer.currentPosition

        override val currentDuration: Long
            get() = exoPlayer.duration

        override val currentBuffering: Int
            get() = exoPlayer.bufferedPercentage

        override fun onPlay() {
            this@NBCExoPlayerPipView.playVideo()
        }

        override fun onPause() {
            this@NBCExoPlayerPipView.pauseVideo()
        }

        override fun onStartSeek() {
            videoAnalytics.trackStartSeek()
        }

        // The seek position arrives as an Int and is widened to Long for seekTo. The controller is
        // shown again after the jump.
        override fun onSeek(position: Int) {
            videoAnalytics.trackSeek()
            exoPlayer.seekTo(position.toLong())
            mediaController.show()
        }
    }

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so this has to be first read on the UI
     * thread. Inflating with attachToParent set to true adds the layout as this view's children.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        PipPlayerExoplayerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Touching binding here inflates the layout while the view is being constructed, before any
     * lifecycle call.
     */
    init {
        binding.videoController.setCCToggleClick {
            if (::captionsHelper.isInitialized) captionsHelper.toggleCaptions()
        }
    }

    /**
     * Replaced on every createVideoView call. onStop releases it and onStart builds its successor
     * from it.
     */
    private lateinit var exoPlayer: NBCExoPlayer
    /**
     * Set by trackNewVideoSession and cleared by onVideoEnd. It keeps load and unload events from
     * being sent twice for one session.
     */
    private var videoSessionStarted = false
    private lateinit var mediaController: NBCMediaController
    private lateinit var adView: MobileFreewheelAdView

    /**
     * Counts the clips loaded since the last close. loadVideo pre-increments it, so the first clip
     * gets continuousStreams 1 and the third gets 3.
     */
    private var streamsCount = 0

    /**
     * exoPlayer is lateinit, so reading this before the first player is built throws
     * UninitializedPropertyAccessException.
     */
    val currentPosition: Long
        get() = exoPlayer.currentPosition

    /**
     * Pauses only while playing, so a focus loss during an already paused clip sends no pause
     * analytics and no PauseEvent.
     */
    override fun onAudioFocusLoss() {
        exoPlayer.run {
            if (isPlaying) pauseVideo()
        }
    }

    override fun onStart() {
        // The player released in onStop hands its clip and saved position to the rebuilt one.
        val stopped = exoPlayer
        // createVideoView reassigns exoPlayer, and that is why the released player is captured in
        // stopped beforehand.
        createVideoView()
        exoPlayer.run {
            resumeFrom(stopped)
            initializeAndPrepare()
            // Autoplays with the AUTO initiate type; playVideo does nothing if no clip is loaded.
            playVideo(VideoInitiate.AUTO)
        }

        when {
            // In PIP mode the controller stays hidden after the rebuild.
            isPip -> binding.videoController.hide(false)
            else -> Unit
        }

        binding.ad.onStart()
    }

    override fun onResume(inSystemPip: Boolean) {
        // In system PiP this is skipped; there, systemPipResume and systemPipPause call the same
        // helpers.
        if (!inSystemPip) playVideoAndAd()
        binding.ad.onResume()
    }

    override fun onPause(inSystemPip: Boolean) {
        if (!inSystemPip) pauseVideoAndAd()

        binding.ad.onPause()
    }

    override fun onStop(isFinishing: Boolean) {
        // Pausing first sends the pause analytics while the player still exists. The position is
        // saved before release so onStart can pass it to the rebuilt player.
        pauseVideo()

        exoPlayer.run {
            savePlaybackPosition()
            release()
        }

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

    override fun onEnterPipMode(pipModeClickListener: OnClickListener) {
        binding.videoController.hide()

        // Sends taps and swipes on the overlay to the given PiP listener and to the swipe-to-close
        // handler.
        binding.clickOverlay.apply {
            setOnClickListener(pipModeClickListener)
            setOnTouchListener(swipeDismissListener)
        }
    }

    override fun onEnterOverlayMode() {
        binding.clickOverlay.apply {
            setOnTouchListener(null)
            setOnClickListener(null)
            // Clearing the listeners alone leaves the overlay clickable, so isClickable is reset
            // as well; a non-clickable overlay lets touches reach the views beneath it.
            isClickable = false
        }
    }

    override fun systemPipResume() {
        playVideoAndAd()
    }

    override fun systemPipPause() {
        pauseVideoAndAd()
    }

    override fun close() {
        // Resets the stream count, releases the player and disposes the ad before onVideoEnd sends
        // the unload events; super.close runs last.
        streamsCount = 0
        exoPlayer.release()
        binding.ad.dispose()

        onVideoEnd()
        super.close()
    }

    protected val occupiedWidth: Int
        get() = when {
            // Outside system PiP and once laid out, the width is scaled by the state: 640 px at
            // scaleX 0.5 gives 320. Otherwise the container's width is used.
            !context.isSystemPip() && width != 0 -> (width * state.scaleX).toInt()
            else -> pipContainer.width
        }

    protected val occupiedHeight: Int
        get() = when {
            !context.isSystemPip() && height != 0 -> (height * state.scaleY).toInt()
            // In fullscreen the container height is used. In other cases the height comes from the
            // width at 16:9, so 400 px wide gives 225.
            state.mode == Mode.FULLSCREEN -> pipContainer.height
            else -> (occupiedWidth * sixteenNineRatio).toInt()
        }

    fun loadVideo(video: NBCVideoInfo, videoInitiate: VideoInitiate) {
        // Closes the analytics session of the previous clip before the new clip replaces
        // videoInfo.
        if (videoInfo != null) onVideoEnd()
        videoInfo = video
        video.apply {
            searchTerm = AnalyticsSearchTerm.getAndReset()
            continuousStreams = ++streamsCount
        }

        // Falls back to a default-constructed VideoPreroll when the app config has none.
        val videoPreroll = AppModule.modelStore.appConfig.videoPreroll ?: Config.VideoPreroll()

        val mediaController = binding.videoController
        this.mediaController = mediaController

        val adView = binding.ad
        this.adView = adView
        adView.configData = FreewheelAdManager.ConfigData(
            serverUrl = videoPreroll.serverUrl,
            networkID = videoPreroll.networkId,
            androidPlayerProfile = videoPreroll.playerProfile,
            siteSectionNetworkID = videoPreroll.networkId,
            siteSectionFallbackID = when {
                // Live clips use the live fallback site section; all other clips use the on-demand
                // one.
                video.isLive -> videoPreroll.siteFallbackIdLive
                else -> videoPreroll.siteFallbackIdOnDemand
            },
            videoAssetNetworkID = videoPreroll.networkId,
            assetFallbackID = videoPreroll.assetFallbackId,
            deviceAdvertisingId = AppModule.adIdHelper.playAdvertisingId,
            siteSectionLiveId = videoPreroll.siteSectionLive,
            siteSectionOnDemandId = videoPreroll.siteSectionOnDemand
        )

        binding.videoController.setListener(mediaControllerListener)

        with(video) {
            binding.videoController.setShareContents(
                title,
                url,
                adobeMap
            )
        }

        // Clears any caption text left over from the previous clip.
        binding.captionText.setText("")

        // Releases the previous player before it is replaced. The guard covers the first load,
        // when no player exists yet.
        if (::exoPlayer.isInitialized) exoPlayer.release()
        createVideoView()
        // Sized after the player view is rebuilt, from the occupied dimensions of the current
        // mode.
        adView.setPlayerDemension(
            occupiedWidth,
            occupiedHeight
        )
        // A freshly built player holds no media item yet, which sends playVideo down the
        // playNewVideo path.
        playVideo(videoInitiate)

        AppModule.eventBus.post(PipStateChangeEvent(state))
    }

    private fun createVideoView() {
        val videoView: ExoPlayerView = NBCPlayerView(context)
        videoView.useController = false
        videoView.subtitleView?.visibility = View.GONE

        val playerbuilder = ExoPlayer.Builder(context)
        // Debug override for the VOD buffer durations; -1 keeps the player defaults
        val vodBufferMs = ConfigManager.enabledAndLogAndValue(Features.vodBufferMsDebug, -1) as? Int ?: -1
        if ( vodBufferMs != -1 ) {
            // With vodBufferMs at 5000, the minimum and maximum buffer are both 5000 ms and both
            // thresholds for starting playback are 0.
            playerbuilder.setLoadControl( DefaultLoadControl.Builder().setBufferDurationsMs( vodBufferMs, vodBufferMs, 0, 0 ).build())
        }
        val player = playerbuilder.build()
        exoPlayer = NBCExoPlayer(player)
        videoView.player = exoPlayer

        val videoContainer = binding.pipVideoContainer
        with(videoContainer) {
            // Removing the old views first keeps exactly one player view in the container across
            // rebuilds.
            removeAllViews()
            addView(videoView)
            contentDescription = "${context.getString(R.string.accessibility_label_video)} ${videoInfo?.title}"

            exoPlayer.playerListener.setView(this@NBCExoPlayerPipView)
            exoPlayer.playerListener.setReadyListener {
                binding.videoController.setBuffering(false)

                // Captions are only built once the player reports ready. Until then captionsHelper
                // is uninitialized, so the CC toggle set in init does nothing if tapped before the
                // first ready callback.
                captionsHelper = CaptionsHelper(binding.captionText, exoPlayer)
                captionsHelper.prepareCaptions()
            }
            // On clip end, the end event is tracked, the session is closed, the ad manager is told
            // the main video completed, and then the external listener runs.
            exoPlayer.playerListener.setEndedListener {
                videoAnalytics.trackClipEnd()
                onVideoEnd()
                binding.ad.adManager?.mainVideoIsComplete()
                videoEndedListener.invoke()
            }
            exoPlayer.playerListener.setErrorListener { throwable ->
                with("Failed to play video: id: ${videoInfo?.id} src: ${videoInfo?.contentSrc}") {
                    AppModule.crashManager.reportNonfatal(throwable, this)
                    NBCLog.e("EXOPLAYER", this)
                }
                // Retry once playback has already progressed past 10 seconds
                if (exoPlayer.currentPosition > 10_000) {
                    // Re-prepares the same player in place instead of showing an error.
                    exoPlayer.initializeAndPrepare()
                } else {
                    val toastText = AppModule.context.run {
                        // The message depends on the network check: when no active network is
                        // found, the no-connection text is shown.
                        getString(if (AppModule.connectivityHelper.getActiveNetworkInfo(this) == null) R.string.network_failure_video_no_conn else R.string.network_failure_video)
                    }

                    NBCLog.w("DEBUG", toastText)
                    Toast.makeText(AppModule.context, toastText, Toast.LENGTH_LONG).show()
                }
            }

            // Taps on the view itself toggle the controller's visibility.
            this@NBCExoPlayerPipView.setOnClickListener { binding.videoController.toggleVisibility() }
        }
    }

    private fun playVideoAndAd() {
        with(adView.adManager) {
            when {
                // With no ad manager, or with hasRolled true, the main video resumes without
                // showing controls; otherwise the ad is resumed instead.
                this == null -> playVideo(showControls = false)
                hasRolled -> playVideo(showControls = false)
                else -> {
                    resume()
                    AppModule.eventBus.post(PlayEvent())
                }
            }
        }
    }

    /**
     * Does nothing when no clip is loaded. It stamps the initiate type on the clip, then either
     * resumes the current media item or starts a new one, and posts PlayEvent in both cases.
     */
    private fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL, showControls: Boolean = true) {
        videoInfo?.run {
            this.initiate = initiate

            when (exoPlayer.hasMediaItem()) {
                true -> playCurrentVideo(showControls)
                else -> playNewVideo()
            }
            AppModule.eventBus.post(PlayEvent())
        }
    }

    private fun playNewVideo() {
        // The video label lets the controller block below read the clip's isLive from inside
        // mediaController.run.
        videoInfo?.run video@{
            videoAnalytics.trackNewVideoSession()
            val snackbar = PopupUtils.showUpNextSnackbar(
                context,
                this@NBCExoPlayerPipView,
                R.layout.up_next_toast,
                R.id.up_next_toast_text,
                title,
                R.id.up_next_toast_image,
                thumbnail,
                R.string.up_next_html_template
            )
            // The content URL is resolved and played inside the ad view's begin callback.
            // resolveUrlRedirect returns before its result arrives, so the snackbar is dismissed
            // as soon as the lookup starts.
            adView.begin(this, videoAnalytics) {
                resolveUrlRedirect { url ->
                    exoPlayer.configureVideoItem(url, srtUrl)

                    mediaController.run {
                        setBuffering(true)
                        setLiveStatus(this@video.isLive)
                        hide(false)
                    }
                    playActualVideo()

                    videoAnalytics.trackClip()
                    adView.adManager?.mainVideoIsPlaying()
                    (context as? MainActivity)?.supportFragmentManager
                }

                snackbar.dismiss()
            }
        }
    }

    private fun resolveUrlRedirect(onRedirect: (String) -> Unit) {
        videoInfo?.run {
            contentSrc?.run {
                // Results are moved to the main thread before they touch the player. A null URL
                // starts nothing and shows no error.
                NetworkUtils.rxGetRedirectedUrl(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { url -> url?.let { onRedirect(it) } },
                        { error ->
                            context.run { Toast.makeText(this, "Error getting video url", Toast.LENGTH_LONG).show() }
                            with("playVideo") {
                                AppModule.crashManager.reportNonfatal(error, this)
                            }
                        }
                    )
            }
        }
    }

    private fun playCurrentVideo(showControls: Boolean) {
        playActualVideo()
        if (showControls) mediaController.show()

        videoAnalytics.trackPlay()
    }

    private fun playActualVideo() {
        // Focus is requested before every play, and the request is kept so that onVideoEnd can
        // abandon it.
        audioFocusRequest = requestAudioFocus(context, audioFocusChangeListener)

        mediaController.run {
            setShowSeek(true)
            isPlaying = true
        }

        exoPlayer.play()
    }

    private fun pauseVideoAndAd() {
        with(adView.adManager) {
            when {
                // Mirrors playVideoAndAd: the main video pauses without showing controls, or the
                // ad pauses and its play button is removed.
                this == null -> pauseVideo(false)
                hasRolled -> pauseVideo(false)
                else -> {
                    pause()
                    adView.removePlayBtn()
                    AppModule.eventBus.post(PauseEvent())
                }
            }
        }
    }

    private fun pauseVideo(showControls: Boolean = true) {
        // Notifies the ad manager before the player pauses.
        adView.adManager?.mainVideoIsPaused()
        exoPlayer.pause()
        if (showControls) mediaController.show(0)
        mediaController.isPlaying = false
        videoAnalytics.trackPause()
        AppModule.eventBus.post(PauseEvent())
    }

    private fun onVideoEnd() {
        // Returns early outside a started session, so a repeated call from loadVideo, close or the
        // ended listener sends no duplicate unload.
        if (!videoSessionStarted) return
        abandonAudioFocus(context, audioFocusRequest)
        audioFocusRequest = null

        videoSessionStarted = false
        adView.adManager?.mainVideoIsStopped()
        videoAnalytics.trackUnload()
    }

    /**
     * Every tracking call reads the clip through loadedVideo and sends nothing when no clip is
     * loaded.
     */
    private val videoAnalytics = object : VideoPlayerAnalytics {
        private val eventTracker = AppModule.eventTracker

        // The analytics read videoInfo only while a clip is loaded; the tracking calls below
        // check for a clip first.
        override val videoInfo: NBCVideoInfo
            get() = loadedVideo()!!

        private fun loadedVideo(): NBCVideoInfo? = this@NBCExoPlayerPipView.videoInfo

        override val progress: Long
            get() = exoPlayer.currentPosition

        override val playerName: String
            get() = "Exoplayer"

        override val mediaScreen: MediaScreen
            get() = when (this@NBCExoPlayerPipView.mode) {
                Mode.PIP -> MediaScreen.PIP
                Mode.OVERLAY -> MediaScreen.NORMAL
                Mode.FULLSCREEN -> MediaScreen.FULL
                Mode.NONE -> MediaScreen.NORMAL
            }

        // Sends the load event once per session; the flag stays set until onVideoEnd clears it.
        fun trackNewVideoSession() {
            loadedVideo()?.let { videoInfo ->
                if (!videoSessionStarted) {
                    eventTracker.trackActionClipLoad(this, videoInfo)
                    this@NBCExoPlayerPipView.videoSessionStarted = true
                }
            }
        }

        fun trackPlay() {
            loadedVideo()?.let { videoInfo ->
                eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
                eventTracker.trackActionClipPlay(videoInfo)
            }
        }

        fun trackClip() {
            loadedVideo()?.let { videoInfo ->
                eventTracker.trackStreamingAnalyticsClip(videoInfo.comscore)
                eventTracker.trackActionClipPlay(videoInfo)
            }
        }

        fun trackPause() {
            loadedVideo()?.let { videoInfo ->
                when (this@NBCExoPlayerPipView.videoSessionStarted) {
                    true -> {
                        eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, progress)
                        eventTracker.trackActionClipPause(videoInfo, mediaScreen)
                    }
                    else -> Unit
                }
            }
        }

        fun trackUnload() {
            loadedVideo()?.let { videoInfo -> eventTracker.trackActionClipUnload(videoInfo) }
        }

        fun trackClipEnd() {
            loadedVideo()?.let { videoInfo ->
                eventTracker.trackActionClipEnd(videoInfo, mediaScreen)
            }
        }

        fun trackStartSeek() {
            loadedVideo()?.let { videoInfo ->
                eventTracker.trackActionClipScrubStart(videoInfo, mediaScreen)
            }
        }

        fun trackSeek() {
            loadedVideo()?.let { videoInfo ->
                eventTracker.trackActionClipScrubComplete(videoInfo, mediaScreen)
            }
        }
    }
}
