/*
 * Wraps an ExoPlayer instance behind the PlayerDelegate API and joins content and ad media into
 * one concatenated timeline. The constructor builds the view, track selector, OkHttp-backed data
 * sources for content and ads, DRM and load control, then passes source building to ReExoTimeline
 * and prepares the player. ReExoTimeline reports back through the ReExoTimelineListener methods as
 * prerolls are inserted and ad breaks start and end. Those callbacks replace an immutable state
 * snapshot that gates play(), touch handling and the stall and time pollers. Both coroutine scopes
 * are cancelled in releasePlayer, which must run on the main thread and ends the player's life.
 */
package com.solroria.adinsertion.exoplayer

import android.content.Context
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.MainThread
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.PlaybackStatsListener
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.solroria.adinsertion.AdBreakSources
import com.solroria.adinsertion.AdWorkflow
import com.solroria.adinsertion.LiveMidrollWorkflow
import com.solroria.adinsertion.LivePrerollWorkflow
import com.solroria.adinsertion.MediaPlaylistType
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerDelegate
import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.PrerollStrategy
import com.solroria.adinsertion.RestartState
import com.solroria.adinsertion.SeekingReason
import com.solroria.adinsertion.StallData
import com.solroria.adinsertion.VodAdWorkflow
import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.components.StallDetector
import com.solroria.adinsertion.components.StallDetectorListener
import com.solroria.adinsertion.components.TimeTracker
import com.solroria.adinsertion.components.drm.DrmApiCaller
import com.solroria.adinsertion.components.drm.ExoDrmUtils
import com.solroria.adinsertion.exoplayer.callbacks.AnalyticsListenerImpl
import com.solroria.adinsertion.exoplayer.callbacks.PlaybackListener
import com.solroria.adinsertion.exoplayer.callbacks.StallListenerImpl
import com.solroria.adinsertion.exoplayer.callbacks.StatsListenerImpl
import com.solroria.adinsertion.exoplayer.callbacks.TimeTrackerImpl
import com.solroria.adinsertion.exoplayer.lang.CaptionAudioUtils
import com.solroria.adinsertion.exoplayer.model.ExoBufferOptions
import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.adinsertion.exoplayer.timeline.AdTimelineManager
import com.solroria.adinsertion.exoplayer.timeline.LiveTimelineManager
import com.solroria.adinsertion.exoplayer.timeline.MediaSourceFactoryProvider
import com.solroria.adinsertion.exoplayer.timeline.ReExoTimeline
import com.solroria.adinsertion.exoplayer.timeline.ReExoTimelineListener
import com.solroria.adinsertion.exoplayer.timeline.TimelineAdInfo
import com.solroria.adinsertion.exoplayer.timeline.TimelineAdType
import com.solroria.adinsertion.exoplayer.timeline.VodTimelineManager
import com.solroria.adinsertion.exoplayer.timeline.buildExoInfo
import com.solroria.adinsertion.exoplayer.widget.ReExoPlayerView
import com.solroria.adinsertion.exoplayeradapter.R
import com.solroria.adinsertion.models.MediaOption
import com.solroria.adinsertion.models.MediaType
import com.solroria.common.coroutines.launchMainImmediately
import com.solroria.common.models.BufferOptions
import com.solroria.common.time.CurrentTimelineInfo
import com.solroria.common.time.ReTime
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import timber.log.Timber

/**
 * ExoPlayer implementation
 *
 * [Player] API
 */
internal class ReExoPlayer(
        uri: Uri,
        context: Context,
        canvas: FrameLayout,
        playlistClient: Call.Factory,
        adPlaylistClient: Call.Factory,
        drmApiCaller: DrmApiCaller,
        stallData: StallData,
        bufferOptions: BufferOptions,
        private val restartState: RestartState?,
        val callbackListener: PlayerCallbackListener
) : PlayerDelegate, ReExoTimelineListener, AnalyticsDelegate {

    /**
     * Player and timeline calls are launched here on the main dispatcher, and the scope's own Job
     * lets releasePlayer cancel every launched child.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * The stall and time pollers run in this separate background scope, so polling stays off the
     * main thread.
     */
    private val pollingScope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * This snapshot holds preroll, ad and volume state and is never mutated; each change swaps in
     * a copy, so a launched coroutine reads whichever snapshot is current when it runs.
     */
    private var currentStateManager = ReExoPlayerCurrentState()
    /**
     * Stays null until the timeline reports the type through setPlaylistType.
     */
    private var playlistType: MediaPlaylistType? = null

    /**
     * Runs actions scheduled at timeline times, such as live midroll starts, and is cleared on
     * release.
     */
    private val timeTracker: TimeTracker = TimeTrackerImpl((callbackListener))

    /**
     * Wraps the inflated PlayerView and owns the touch listener that turns taps into ad clicks.
     */
    internal val playerView: ReExoPlayerView
    private val trackSelector: DefaultTrackSelector
    private val exoPlayer: SimpleExoPlayer
    internal val exoTimelineManager: ReExoTimeline
    private val captionAudioUtils: CaptionAudioUtils

    private val statsListener: AnalyticsListener
    private val analyticsListener: AnalyticsListener
    private val playerListener: Player.Listener
    private val stallListener: StallDetectorListener

    /**
     * Declared lateinit because both pollers need timelineInfo, which exists only after
     * exoTimelineManager is built later in init.
     */
    private lateinit var stallPoller: StallPoller
    private lateinit var timePoller: TimePoller

    /**
     * Listeners are attached before prepare so the first timeline and state events are seen, and
     * the pollers start only after prepare.
     */
    init {
        callbackListener.statusChange(PlayerStatus.UNINITIALIZED)
        callbackListener.statusChange(PlayerStatus.INITIALIZING)

        // Build the ExoPlayer view by inflating XML
        val inflatedView = View.inflate(canvas.context, R.layout.exo_player_container, null)
        (inflatedView.parent as? ViewGroup)?.removeAllViews()
        // The built-in controller is off because the host drives playback, and the view is
        // clickable so touch events reach the ad click listener.
        val exoPlayerView = inflatedView.findViewById<PlayerView>(R.id.main_player).apply {
            useController = false
            isClickable = true
            isFocusable = false
        }
        canvas.addView(inflatedView)
        playerView = ReExoPlayerView(
                playerView = exoPlayerView
        ).apply {
            // no clickable ad yet, don't swallow events
            setTouchListener {
                // Returning false leaves the event unconsumed, so views underneath still receive
                // it.
                false
            }
        }

        // Set up components needed for player
        trackSelector = DefaultTrackSelector(context)
        // Content and ad playlists get separate OkHttp call factories, but both send the same user
        // agent built from APP_NAME.
        val renderersFactory = DefaultRenderersFactory(context)
        val contentDataSourceFactory = OkHttpDataSourceFactory(
                playlistClient,
                Util.getUserAgent(context, APP_NAME)
        )
        val contentMediaSourceFactory = MediaSourceFactoryProvider(contentDataSourceFactory)
        val adMediaSourceFactory = MediaSourceFactoryProvider(
                OkHttpDataSourceFactory(
                    adPlaylistClient,
                    Util.getUserAgent(context, APP_NAME)
                )
        )
        // DRM requests go through the content data source factory, not the ad one.
        val drmSessionManager = ExoDrmUtils().buildDrmSessionManager(context, drmApiCaller, contentDataSourceFactory)
        // Shadows the constructor parameter with the ExoPlayer-specific wrapper built from it.
        val bufferOptions = ExoBufferOptions.fromBufferOptions(bufferOptions)
        val loadControl = DefaultLoadControl.Builder().apply {
            // Arguments in order are minimum and maximum buffered media, media needed to start
            // playback, and media needed to resume after a rebuffer, all in milliseconds.
            setBufferDurationsMs(
                    bufferOptions.minBufferMs(),
                    bufferOptions.maxBufferMs(),
                    bufferOptions.bufferForPlaybackMs(),
                    bufferOptions.bufferAfterRebufferMs()
            )
            // Keeps already played media buffered so short backward seeks can skip reloading.
            setBackBuffer(bufferOptions.backBufferMs(), bufferOptions.retainFromKeyFrame)
        }.build()

        // Build ExoPlayer
        exoPlayer = SimpleExoPlayer.Builder( context, renderersFactory).apply {
            setTrackSelector(trackSelector)
            setLoadControl(loadControl)
        }.build()


        // Manage the stitching of content and ad sources for ExoPlayer's timeline
        exoTimelineManager = ReExoTimeline(
                listener = this,
                mediaSourceFactoryProvider = contentMediaSourceFactory,
                adMediaSourceFactoryProvider = adMediaSourceFactory,
                drmSessionManager = drmSessionManager,
                mainScope = mainScope,
                timelineManagerProvider = ::providedTimelineManager,
                exoInfo = { exoPlayer.buildExoInfo() }
        )
        // This one timelineInfo reference is passed to both pollers below.
        val timelineInfo = exoTimelineManager.timelineInfo

        // Use the master playlist's Uri for the content source
        val playlistSource = exoTimelineManager.buildConcatenatingMediaSource(uri)

        // Set up and attach DAI callback & stats listeners to ExoPlayer
        captionAudioUtils = CaptionAudioUtils(trackSelector, callbackListener)
        // With keepHistory set to false, PlaybackStatsListener keeps aggregated stats only, with
        // no per-event history.
        statsListener = PlaybackStatsListener(
                false, StatsListenerImpl()
        )
        // Both lambdas are evaluated when events arrive, so the listener reads the live player and
        // maps a window time and index to a playhead on the stitched timeline.
        analyticsListener = AnalyticsListenerImpl(
                callbackListener,
                { exoPlayer },
                { time, index ->
                    exoTimelineManager.calculatePlayhead(time, index)
                }
        )
        // Play-state changes go through updateIsPlaying so the pollers start and stop with
        // playback.
        playerListener = PlaybackListener(callbackListener, captionAudioUtils, { exoPlayer.currentTrackSelections }) {
            updateIsPlaying(it)
        }
        // The first lambda recovers from a stall by pausing and resuming; the second releases the
        // player.
        stallListener = StallListenerImpl(
                callbackListener,
                mainScope,
                {
                    // briefly pause and resume playback to recover from a stall
                    exoPlayer.playWhenReady = false
                    // delay suspends rather than blocks, so the 100 ms gap between pause and
                    // resume keeps the main thread free.
                    delay(100L)
                    exoPlayer.playWhenReady = true
                },
                {
                    mainScope.launchMainImmediately {
                        // releasePlayer is annotated @MainThread, so it is launched on the main
                        // dispatcher.
                        releasePlayer()
                    }
                }
        )

        // Before this the snapshot is set to wait for a preroll, which makes play() a no-op until
        // the flag is cleared.
        attachListeners(exoPlayer)

        // Prepare ExoPlayer for its first ad break
        currentStateManager = currentStateManager.copy(isWaitingForPreroll = true)

        /** Possibly start from restart state **/
        if (restartState != null) {
            // With a restart state the preroll is skipped and playback resumes at once; otherwise
            // the player stays paused until a preroll is inserted or skipped.
            startWithoutPreroll(exoPlayer)
        } else {
            exoPlayer.playWhenReady = false
        }
        // resetPosition and resetState are false, so a seek issued just before prepare is kept.
        exoPlayer.prepare(playlistSource, false, false)

        /** Once everything is initialized, the status is set to Initialized **/
        callbackListener.masterPlaylistUrlChange(uri.toString())
        // INITIALIZED is reported only after the source is prepared and the playlist URL has been
        // sent.
        callbackListener.statusChange(PlayerStatus.INITIALIZED)

        // Setup other components for Analytics and error handling.
        stallPoller = StallPoller(
                "StallPoller",
                timeout = stallData.stallInterval,
                ioScope = pollingScope,
                timelineInfo = timelineInfo,
                stallDetector = StallDetector(
                        stallDetectorListener = stallListener,
                        stallCountMax = stallData.stallCountMax,
                        fatalErrorRetryMax = stallData.fatalErrorRetryMax
                )
        )
        // Time is sampled every 200 ms, so scheduled actions fire up to one interval after their
        // target time.
        timePoller = TimePoller(
                "TimePoller",
                timeout = 200L,
                ioScope = pollingScope,
                timelineInfo = timelineInfo,
                timeTracker = timeTracker
        )
        // Polling starts only now, after both pollers and the prepared player exist.
        stallPoller.poll()
        timePoller.poll()

        // EventLogger logs playback and track selection events using the shared track selector.
        exoPlayer.addAnalyticsListener(EventLogger(this.trackSelector))
    }

    /**
     * ReExoTimeline calls this through buildTimelineManager when it learns whether the stream is
     * live.
     */
    private fun providedTimelineManager(isLive: Boolean): AdTimelineManager = if (isLive) {
        LiveTimelineManager()
    } else {
        VodTimelineManager()
    }

    /**
     * Records break IDs so a break delivered again is ignored; with consumed {A}, input [A, B]
     * adds B, while input [A] filters to empty and returns early.
     */
    internal fun newAdBreak(adBreaks: List<AdBreakSources>) {
        val newList = adBreaks.filter { adBreak ->
            !currentStateManager.consumedAdBreakIds.contains(adBreak.breakId)
        }
        if (newList.isEmpty()) {
            return
        }
        currentStateManager = currentStateManager.copyWithConsumedAdBreaks(*newList.map {
            it.breakId
        }.toTypedArray())
    }


    /***
     * PlayerDelegate implementation
     */
    @MainThread
    override fun releasePlayer() {
        // Reference held locally so every teardown step below acts on the same player instance.
        val playerCopy = exoPlayer
        // Turn off stall detection and time tracking
        stallPoller.close()
        timePoller.close()
        pollingScope.coroutineContext.cancelChildren()
        mainScope.coroutineContext.cancelChildren()
        detachListeners(playerCopy)
        exoTimelineManager.clearState()
        timeTracker.clearAllScheduledActions()
        // Releasing last frees decoders and network resources once nothing else can touch them.
        playerCopy.release()
    }

    /**
     * Marks the preroll as done and attaches the view; with a restart state a live stream seeks to
     * the live edge and VOD seeks to the saved content position, otherwise playback simply starts.
     */
    private fun startWithoutPreroll(player: SimpleExoPlayer) {
        currentStateManager = currentStateManager.copy(isWaitingForPreroll = false, hasWatchedPreroll = true)
        playerView.player = player
        restartState?.let { restartState ->
            player.playWhenReady = true
            if (playlistType == MediaPlaylistType.LIVE) {
                seekToLive()
            } else {
                player.seekTo(restartState.contentPosition.asMilliSeconds())
            }
        } ?: run {
            player.playWhenReady = true
        }
    }

    /**
     * Each listener added here has a matching removal in detachListeners, which releasePlayer
     * calls.
     */
    private fun attachListeners(player: SimpleExoPlayer) {
        // Set up and attach DAI callback & stats listeners to ExoPlayer
        player.addAnalyticsListener(statsListener)
        player.addAnalyticsListener(analyticsListener)
        player.addListener(playerListener)
        player.addListener(exoTimelineManager)
    }

    private fun detachListeners(player: SimpleExoPlayer) {
        player.removeAnalyticsListener(statsListener)
        player.removeAnalyticsListener(analyticsListener)
        player.removeListener(playerListener)
        player.removeListener(exoTimelineManager)
    }

    override fun setVolume(volume: Float) {
        exoPlayer.volume = volume
    }

    /**
     * Muting saves the current volume before zeroing it and unmuting restores it; at volume 0.7,
     * mute stores 0.7 and sets 0, and unmute sets 0.7 again.
     */
    override fun mute(on: Boolean) {
        if (on) {
            if (exoPlayer.volume > 0.0f) {
                currentStateManager = currentStateManager.copy(currentVolume = exoPlayer.volume)
            }
            setVolume(0.0f)
        } else {
            setVolume(currentStateManager.currentVolume)
        }
    }

    override fun setAudioLanguage(selectedMedia: MediaOption) {
        when (selectedMedia.type) {
            // Only AUDIO options are applied; any other type is logged and ignored.
            MediaType.AUDIO -> captionAudioUtils.selectTrackFrom(selectedMedia, isAudio = true, disable = false)
            else -> Timber.w(LOG_TAG + " > selectAudioLanguage > expected AUDIO type, received " + selectedMedia.type)
        }
    }

    /**
     * A null option turns captions off by passing a placeholder caption option with isNotSet true.
     */
    override fun setCCLanguage(selectedMedia: MediaOption?) {
        selectedMedia?.let {
            when (selectedMedia.type) {
                MediaType.CLOSED_CAPTION -> captionAudioUtils.selectTrackFrom(selectedMedia, isAudio = false, disable = false)
                else -> Timber.w(LOG_TAG + " > selectCCLanguage > expected SUBTITLE or CLOSED_CAPTION type, received " + selectedMedia.type)
            }
        } ?: captionAudioUtils.selectTrackFrom(MediaOption(MediaType.CLOSED_CAPTION, "", ""), isAudio = false, disable = true)
    }

    override fun setVideoScalingMode(videoScalingMode: VideoScalingMode) {
        playerView.setVideoScalingMode(videoScalingMode)
    }

    override fun setVideoResizeMode(videoResizeMode: VideoResizeMode) {
        playerView.setVideoResizeMode(videoResizeMode)
    }

    override fun play() {
        // While a preroll is awaited this does nothing, so the host cannot start content ahead of
        // the preroll.
        if (!currentStateManager.isWaitingForPreroll) {
            exoPlayer.playWhenReady = true
        }
    }

    override fun playWithSeekToLive() {
        // Jumps to the live edge first so play() resumes there rather than at the paused position.
        seekToLive()
        play()
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    override fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    override fun getCurrentTimelineInfo(): CurrentTimelineInfo {
        return exoTimelineManager.timelineInfo
    }

    /**
     * calculateSeekInfo maps a stitched-timeline position to a window index and offset; a null
     * result means no seek and no seek-start callback.
     */
    override fun seek(position: ReTime) {
        mainScope.launch {
            exoTimelineManager.calculateSeekInfo(position)?.let { seekInfo ->
                callbackListener.seekStartedReason(SeekingReason.USER_INITIATED)
                exoPlayer.seekTo(seekInfo.windowIndex, seekInfo.positionInWindow.asMilliSeconds())
            }
        }
    }

    override fun seekToLive() {
        // Seeks to the default position of the current window, which for a live window lies near
        // the live edge.
        exoPlayer.seekToDefaultPosition()
    }

    /**
     * Window indices come from the concatenated source; offset 0 starts the item at its beginning,
     * such as the first ad of a break.
     */
    internal fun seekToWindowIndex(index: Int) {
        exoPlayer.seekTo(index, 0L)
    }

    /**
     * During an ad the stall poller is off and the time poller runs; afterwards both follow the
     * player's real playing state.
     */
    private fun isAdPlaying(isPlaying: Boolean) {
        currentStateManager = currentStateManager.copy(isAdPlaying = isPlaying)
        if (isPlaying) {
            stallPoller.playing = false
            timePoller.playing = true
        } else {
            stallPoller.playing = exoPlayer.isPlaying
            timePoller.playing = exoPlayer.isPlaying
        }
    }

    internal fun skipPrerolls() {
        // Only acts while a preroll is still awaited; the timeline drops the preroll before
        // playback starts without it.
        if (currentStateManager.isWaitingForPreroll) {
            mainScope.launch {
                exoTimelineManager.skipPrerolls("")
                startWithoutPreroll(exoPlayer)
            }
        }
    }

    override fun startAdWorkflow(adWorkflow: AdWorkflow) {
        mainScope.launch {

            // INSERT adds the preroll and marks its break consumed, SKIP starts content directly,
            // and IGNORE leaves the player waiting.
            fun handleStrategy(prerollStrategy: PrerollStrategy) {
                when (prerollStrategy) {
                    is PrerollStrategy.INSERT -> {
                        val preroll = prerollStrategy.preroll
                        exoTimelineManager.insertPrerolls(prerollStrategy)
                        newAdBreak(arrayListOf(preroll))
                    }
                    is PrerollStrategy.SKIP -> {
                        skipPrerolls()
                    }
                    is PrerollStrategy.IGNORE -> {
                        // no op
                    }
                }
            }

            when (adWorkflow) {
                is VodAdWorkflow -> {
                    handleStrategy(adWorkflow.prerollStrategy)
                    // VOD midrolls are inserted and recorded only when the workflow carries at
                    // least one break.
                    if (adWorkflow.allAdBreaks.isNotEmpty()) {
                        exoTimelineManager.insertVodMidrolls(adWorkflow)
                        newAdBreak(adWorkflow.allAdBreaks)
                    }
                }
                is LivePrerollWorkflow -> {
                    handleStrategy(adWorkflow.prerollStrategy)
                }
                is LiveMidrollWorkflow -> {
                    // Each inserted live break schedules a seek to its first ad at
                    // firstAdStartTime; if no index is found for the break when the action fires,
                    // nothing happens.
                    val liveAdWorkflows = exoTimelineManager.insertLiveMidroll(adWorkflow)
                    liveAdWorkflows.forEach { workflow ->
                        timeTracker.addScheduledAction(workflow.firstAdStartTime) {
                            mainScope.launch {
                                exoTimelineManager.getFirstAdIndexInBreak(workflow.breakId)?.let { index ->
                                    callbackListener.seekStartedReason(SeekingReason.LIVE_MIDROLL_START)
                                    seekToWindowIndex(index)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes the underlying ExoPlayer for callers that need the full Player API.
     */
    override fun getPlayer(): Player {
        return exoPlayer
    }


    /*****
     * Workflow related
     *****/
    private fun setClickListener(adInfo: TimelineAdInfo?) {
        // With an ad the listener consumes every event but reports a click only on ACTION_UP, so
        // one tap yields one adClick.
        adInfo?.let {
            // if there is an ad with info set the click listener
            playerView.setTouchListener { event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    callbackListener.adClick(adInfo.breakId, adInfo.adId)
                }
                true
            }
        } ?: run {
            // there is no clickable ad, don't swallow events
            playerView.setTouchListener {
                false
            }
        }
    }


    /*****
     * TimelineListener
     *****/

    override fun setPlaylistType(playlistType: MediaPlaylistType) {
        // Stored here so startWithoutPreroll can choose between a live-edge seek and a position
        // seek.
        this.playlistType = playlistType
        // select the live or VOD timeline strategy
        exoTimelineManager.setTimelineStrategy(playlistType == MediaPlaylistType.LIVE)
    }

    /**
     * The flag is cleared before the launch so a repeat call does nothing; the view is attached
     * and playback starts from window 0 only now, so nothing shows before the preroll.
     */
    override fun onPrerollInsertionComplete() {
        if (currentStateManager.isWaitingForPreroll) {
            currentStateManager = currentStateManager.copy(isWaitingForPreroll = false)
            val player = exoPlayer
            mainScope.launch {
                callbackListener.seekStartedReason(SeekingReason.PREROLL_INSERTION)
                seekToWindowIndex(0)
                playerView.player = player
                player.playWhenReady = true
            }
        }
    }

    /**
     * Click handling is armed per ad, using that ad's break and ad IDs.
     */
    override fun onAdStarted(adInfo: TimelineAdInfo) {
        callbackListener.adStarted(adInfo.breakId, adInfo.adId)
        setClickListener(adInfo)
    }

    /**
     * Only reports completion; click handling stays armed until the whole break ends.
     */
    override fun onAdCompleted(adInfo: TimelineAdInfo) {
        callbackListener.adCompleted(adInfo.breakId, adInfo.adId)
    }

    /**
     * Entering a break switches the pollers to ad mode through isAdPlaying.
     */
    override fun onAdBreakStarted(adInfo: TimelineAdInfo) {
        callbackListener.adBreakStarted(adInfo.breakId)
        isAdPlaying(true)
    }

    /**
     * Ending a break removes the ad click handler, restores the pollers to normal mode, and marks
     * the preroll done if this was the preroll break.
     */
    override fun onAdBreakCompleted(adInfo: TimelineAdInfo) {
        callbackListener.adBreakCompleted(adInfo.breakId, adInfo.type == TimelineAdType.PREROLL)
        setClickListener(null)
        isAdPlaying(false)
        if (adInfo.type == TimelineAdType.PREROLL) {
            currentStateManager = currentStateManager.copy(hasWatchedPreroll = true)
        }
    }

    /**
     * Range ends are sent to the host as decimal seconds.
     */
    override fun onSeekableRangeChanged(start: ReTime, end: ReTime) {
        callbackListener.seekableRangeChange(
                SeekableRange(start.convertToDecimalSeconds(), end.convertToDecimalSeconds())
        )
    }

    /**
     * Passes the timeline's duration to the host unchanged.
     */
    override fun onDurationChanged(duration: ReTime) {
        callbackListener.durationChange(duration)
    }

    /**
     * Forwards the timeline's discontinuity event to the host.
     */
    override fun onDiscontinuityCount() {
        callbackListener.discontinuityCount()
    }


    /*****
     * Internal
     *****/
    private fun updateIsPlaying(playing: Boolean) {
        // Stall detection runs only while content, not an ad, is playing, while time tracking
        // follows playback either way.
        stallPoller.playing = !currentStateManager.isAdPlaying && playing
        timePoller.playing = playing
    }


    companion object {
        /**
         * Used as a prefix in warning log messages.
         */
        private const val LOG_TAG = "[ReExoPlayer]"
        /**
         * Used to build the user agent for both content and ad requests.
         */
        private const val APP_NAME = "replayer"
    }
}
