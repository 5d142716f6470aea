/*
 * Decides whether playback commands reach the Freewheel ad manager or the EMVideoView main stream,
 * and keeps the media controller, audio focus and analytics in step with each. The first play
 * calls startVideo, which logs a session load, shows the up-next snackbar and hands control to the
 * ad view. When the ad view's callback fires, the redirected content URL is loaded, the stream
 * type is chosen and playMainVideo starts playback. Later play and pause calls act on the video
 * that is already loaded. videoSessionStarted gates the load, pause and unload analytics so each
 * session is reported once, and onVideoEnd releases the audio focus that playback took.
 */
package com.cylara.views

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.widget.Toast
import androidx.media.AudioFocusRequestCompat
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.util.MediaUtil
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.VideoInitiate
import com.cylara.analytics.VideoScreen
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.media.NBCVideoPlayer
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.NetworkUtils
import com.cylara.utils.PopupUtils
import com.cylara.video.abandonAudioFocus
import com.cylara.video.isHlsStream
import com.cylara.video.requestAudioFocus
import rx.android.schedulers.AndroidSchedulers

/**
 * Handles who will play the video, ads or main stream.
 */
class PlaybackTargetManager
(private val mediaController: NBCMediaController, private val adView: FreewheelAdView, private val fwConfigData: FreewheelAdManager.ConfigData, private val nbcVideoInfo: NBCVideoInfo, private val videoPlayerView: PipView, private val audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener) : NBCVideoPlayer {
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private val context: Context
    private var lastCaptionUrl: String? = null
    private var lastVideoSource: Uri? = null
    private var lastVideoType: MediaUtil.MediaType? = null
    // Must be assigned before any play, seek, progress, duration or buffer access, since all of
    // them read it directly and an unset lateinit throws.
    lateinit var videoView: EMVideoView
    private var videoSessionStarted: Boolean = false
    private var audioFocusRequest: AudioFocusRequestCompat? = null
    override val progress: Long
        get() = videoView.currentPosition.toLong()
    // Maps the PipView mode to an analytics screen; OVERLAY and NONE both report NORMAL, so only
    // PIP and FULLSCREEN are told apart.
    override val currentVideoScreen: VideoScreen
        get() {
            return when (videoPlayerView.mode) {
                PipView.Mode.PIP -> VideoScreen.PIP
                PipView.Mode.OVERLAY -> VideoScreen.NORMAL
                PipView.Mode.FULLSCREEN -> VideoScreen.FULL
                PipView.Mode.NONE -> VideoScreen.NORMAL
            }
        }
    override val videoInfo: NBCVideoInfo
        get() = nbcVideoInfo

    // The context comes from the AppModule singleton rather than the constructor, so it is fixed
    // when the instance is built.
    init {
        val appModule = AppModule
        context = appModule.context
    }

    /**
     * Start video play
     */
    fun play(initiate: VideoInitiate = VideoInitiate.MANUAL, showControls: Boolean = true) {
        nbcVideoInfo.initiate = initiate

        // A null URI means nothing has been loaded yet, so the first call runs the whole
        // ad-then-content flow; any later call resumes the loaded video.
        if (videoView.videoUri == null) {
            startVideo()
        } else {
            // Focus is requested again on every resume, and the new request replaces the stored
            // one that onVideoEnd later abandons.
            audioFocusRequest = requestAudioFocus(context, audioFocusChangeListener)
            videoView.start()
            mediaController.setShowSeek(true)
            mediaController.isPlaying = true
            if (showControls) {
                mediaController.show()
            }
            eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
            eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        }

        AppModule.eventBus.post(VideoPipView.PlayEvent())
    }

    /**
     * Pauses the main video and shows the controls.
     */
    fun pause() {
        pauseLocal()
    }

    /**
     * Handles local pause
     */
    fun pauseLocal(showControls: Boolean = true) {
        // The ad manager is told about the pause before the view pauses, so ads driven by
        // main-video state stay in step.
        adView.adManager?.mainVideoIsPaused()
        videoView.pause()
        if (showControls) {
            mediaController.show(0)
        }
        mediaController.isPlaying = false
        trackPause()
        AppModule.eventBus.post(VideoPipView.PauseEvent())
    }

    fun pauseVideoAndAd() {
        // True only when an ad manager exists and hasRolled is false; a null manager compares
        // unequal to false, so the else branch pauses the main video instead.
        val isTV = adView.adManager?.hasRolled == false

        if (isTV) {
            // Non-null here because the comparison above fails on a null manager; the
            // removePlayBtn cast below needs adView to be a MobileFreewheelAdView.
            adView.adManager!!.pause()
            (adView as MobileFreewheelAdView).removePlayBtn()
            AppModule.eventBus.post(VideoPipView.PauseEvent())
        } else {
            pauseLocal(false)
        }
    }

    fun playVideoAndAd() {
        // Same test as in pauseVideoAndAd: an unrolled ad resumes, and otherwise the main video
        // plays without showing the controls.
        if (adView.adManager?.hasRolled == false) {
            adView.adManager!!.resume()
            AppModule.eventBus.post(VideoPipView.PlayEvent())
        } else {
            play(showControls = false)
        }
    }

    /**
     * Seek to a location in current video.
     */
    fun seekTo(position: Long) {
        // The Long position is narrowed to Int, so values above Int.MAX_VALUE milliseconds wrap.
        videoView.seekTo(position.toInt())
        mediaController.show()
    }

    /**
     * Called only when the video ends. Send the session unload action once.
     */
    fun onVideoEnd() {
        // The guard makes repeated end calls do nothing until a new session is tracked by
        // trackNewVideoSession.
        if (videoSessionStarted) {
            abandonAudioFocus(context, audioFocusRequest)
            audioFocusRequest = null
            videoSessionStarted = false

            adView.adManager?.mainVideoIsStopped()

            eventTracker.trackActionClipUnload(nbcVideoInfo, currentVideoScreen)
        }
    }

    val duration: Long
        get() = videoView.duration

    val buffer: Int
        get() = videoView.bufferPercentage

    /**
     * Call [EMVideoView.setVideoURI] with the redirected url
     */
    private fun loadVideoInVideoView() {
        // With no content source, nothing is loaded and playMainVideo is never reached.
        val contentSrc = nbcVideoInfo.contentSrc ?: return
        // The redirect is resolved first, and the result is observed on the main thread so the
        // view and controller calls run on the UI thread.
        NetworkUtils.rxGetRedirectedUrl(contentSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ url ->
                    val uri = Uri.parse(url)
                    lastVideoSource = Uri.parse(url)
                    // HLS loads without a caption URL, while other sources are treated as MP4 with
                    // srtUrl; the chosen values are kept for reload.
                    if (isHlsStream(uri)) {
                        lastCaptionUrl = null
                        NBCLog.d(TAG, "Load HLS video: $uri")
                        lastVideoType = MediaUtil.MediaType.HLS
                        videoView.setVideoURI(uri, lastVideoType)
                    } else {
                        lastCaptionUrl = nbcVideoInfo.srtUrl
                        lastVideoType = MediaUtil.MediaType.MP4
                        NBCLog.d(TAG, "Load standard video: $uri")
                        videoView.setVideoURI(uri, lastVideoType, nbcVideoInfo.srtUrl)
                    }

                    // The controller is marked as buffering before playMainVideo sets it playing.
                    mediaController.setBuffering(true)
                    if (nbcVideoInfo.isLive) {
                        mediaController.setLiveStatus(true)
                    } else {
                        mediaController.setLiveStatus(false)
                    }

                    playMainVideo()
                }) { throwable ->
                    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
                    // A failed redirect only toasts and reports; nothing retries, and the stored
                    // source fields keep their earlier values.
                    AppModule.crashManager.reportNonfatal(throwable, "playVideo")
                }
    }

    private fun startVideo() {
        // The session load is tracked before the ads begin, so ad time falls inside the session.
        trackNewVideoSession()
        //Ths snackbar could be posted before he video at the beginning finishes
        //so we record to dismiss it later when the video is ready.
        val snackbar = PopupUtils.showUpNextSnackbar(context, videoPlayerView,
                R.layout.up_next_toast, R.id.up_next_toast_text,
                nbcVideoInfo.title, R.id.up_next_toast_image,
                nbcVideoInfo.thumbnail,
                R.string.up_next_html_template)

        // This lambda runs when the ad view finishes its begin flow, which loads the content and
        // dismisses the snackbar only at that point.
        adView.begin(nbcVideoInfo, fwConfigData, this) {
            loadVideoInVideoView()

            //The snackbar could be posted before he video at the beginning finishes
            //we record to dismiss it when the video is ready.
            snackbar.dismiss()
        }
    }

    // Its only caller passes no autoPlay, so playback always starts here once the controller,
    // analytics, ad manager and focus are set.
    private fun playMainVideo(autoPlay: Boolean = true) {
        mediaController.setShowSeek(true)
        mediaController.isPlaying = true
        mediaController.hide(false)
        eventTracker.trackStreamingAnalyticsClip(nbcVideoInfo.comscore)
        eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        adView.adManager?.mainVideoIsPlaying()
        audioFocusRequest = requestAudioFocus(context, audioFocusChangeListener)

        if (autoPlay) {
            videoView.start()
        }
    }

    /**
     * Called only when the play event starts. New video session clearing or a started session resuming.
     */
    private fun trackNewVideoSession() {
        // Marks the session started only once, so a replay without onVideoEnd sends no second load
        // event.
        if (!videoSessionStarted) {
            eventTracker.trackActionClipLoad(this, nbcVideoInfo, currentVideoScreen)
            videoSessionStarted = true
        }
    }

    private fun trackPause() {
        // Pauses before a session has started are not reported.
        if (videoSessionStarted) {
            eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, progress)
            eventTracker.trackActionClipPause(nbcVideoInfo, currentVideoScreen, progress)
        }
    }

    fun reload() {
        // Replays the last loaded source, type and caption URL; before the first successful load
        // this does nothing.
        if (lastVideoSource != null && lastVideoType != null) {
            videoView.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
        }
    }

    companion object {
        private const val TAG = "VideoPagerView"
    }

}
