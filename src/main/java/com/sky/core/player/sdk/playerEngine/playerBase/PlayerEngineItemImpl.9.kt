/*
 * Base class for the playback engine item: it stores the playout response and ad setup from
 * loadParams, then builds and starts a Helio video engine in play. It forwards device statistics
 * callbacks to the base class and reports them through itself as a DataCollector. It also turns
 * exceptions into error notifications, tracks ad break state, and checks for stalls using the
 * rendered frame count. State such as player, media, enableCSAI and isAdCurrentlyPlaying is shared
 * across these methods, so loadParams must run before play builds an engine.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.view.View
import com.comcast.helio.ads.AlternateContent
import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.player.media.Media
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.UnknownException
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.sdk.common.HelioErrorCodeMapping
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.debug.DebugVideoView
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.debug.stats.TrackSet
import com.sky.core.player.sdk.exception.rootCause
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.DualMethodStallChecker
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.ui.VideoPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

abstract class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    private val configuration: Configuration,
    private val tag: String,
) : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    companion object

    /**
     * Stores everything play needs later. enableCSAI is set here, and obtainAdBreaks reads it to
     * choose between the CSAI and SSAI ad break managers.
     */
    override fun loadParams(
        params: PlayoutResponse,
        adBreakData: List<AdBreakData>,
        networkAuthentications: List<Pair<String, String>>?,
        enableCSAI: Boolean,
        prefetchedItem: PrefetchedItem?,
        urlTransformer: (String, Int) -> String
    ) {
        playoutResponse = params
        stuckSubtitleRemover.onLoadParams(params)

        this.enableCSAI = enableCSAI
        setUpAdBreaksAndTriggers(adBreakData, params.getAssetType())
        playerEngineLoadParams = PlayerEngineLoadParams(
            prefetchedItem,
            urlTransformer
        )
    }

    /**
     * Remembered across engine rebuilds. play reapplies it to trackSelectorCap after each new
     * engine is built.
     */
    private var currentMaxBitrateCap: Int? = null

    override fun nextSeekQueueItem(): Pair<Int, Boolean>? {
        return seekController.nextSeekQueueItem()
    }

    override fun moveSubtitleVertically(verticalOffset: Int) {
        player?.setSubtitleVerticalOffset(verticalOffset)
    }

    override fun mute(muted: Boolean) {
        // Muting sets volume to 0 and unmuting restores full volume 1, so any earlier volume level
        // is not kept.
        val volume = if (muted) 0.0F else 1.0F
        player?.setVolume(volume)
    }

    private var enableCSAI: Boolean = false
    /**
     * Subclasses can read this, but only this class changes it. play uses it so the previous
     * engine is released at most once.
     */
    protected var isPlayerReleased: Boolean = false
        private set
    private var player: HelioVideoEngine? = null
    private var trackSelectorCap: ObservableCap? = null
    private var media: Media? = null
    private var playoutResponse: PlayoutResponse? = null
    private var playerEngineLoadParams: PlayerEngineLoadParams? = null
    private var debugVideoView: DebugVideoView? = null

    /**
     * Sampling stops before the view is hidden. The reference is then cleared, so a second call
     * does nothing.
     */
    open fun hideDebugVideoView() {
        debugVideoView?.let {
            it.stopSampling()
            it.visibility = View.GONE
        }
        debugVideoView = null
    }

    private var stallType: DualMethodStallChecker.StallType? = null

    /**
     * Wraps the exception in UnknownException inside a PlayerErrorEvent. A forced error then takes
     * the same handlePlayerError path as a real engine error.
     */
    override fun inducePlaybackError(error: Exception) {
        handlePlayerError(PlayerErrorEvent(null, UnknownException(error)))
    }

    /**
     * Returns true when the stall checker reports a stall type and records that type in stallType.
     * With no player, 0 rendered frames is passed to the checker.
     */
    protected suspend fun isPlayerStalled(stuckTime: Long): Boolean {
        val helioStallChecker = stallChecker
        // The rendered frame count has to be read on the main thread
        val bufferedData = withContext(getMainThreadCoroutineScope().coroutineContext) { player?.renderedFramesCount() ?: 0L }
        stallType = helioStallChecker.checkIfStalled(stuckTime, bufferedData)
        return stallType != null
    }

    override fun isSupported(): Boolean = super.isSupported()
    /**
     * This override and the DataCollector callbacks below pass their arguments to the base
     * implementation unchanged.
     */
    override fun onTrackBitrateChanged(
        fromTrackId: Int,
        toTrackId: Int
    ) {
        super.onTrackBitrateChanged(
            fromTrackId,
            toTrackId
        )
    }

    override fun onAllocationChanged(
        allocatedKbps: Int,
        allocatedSeconds: Int,
        maximumSeconds: Int,
        renderers: Int,
        _renderers: Int
    ) {
        super.onAllocationChanged(
            allocatedKbps,
            allocatedSeconds,
            maximumSeconds,
            renderers,
            _renderers
        )
    }

    override fun onMemoryLimiterChanged(
        active: Boolean,
        limitKbps: Long,
        minimumAllocationKbps: Long
    ) {
        super.onMemoryLimiterChanged(
            active,
            limitKbps,
            minimumAllocationKbps
        )
    }

    override fun onBufferHealthChanged(
        bufferForPlaybackMs: Long,
        _bufferForPlaybackMs: Long,
        bufferConfig: Long
    ) {
        super.onBufferHealthChanged(
            bufferForPlaybackMs,
            _bufferForPlaybackMs,
            bufferConfig
        )
    }

    override fun onEstimatedBandwidthChanged(estimatedBandwidthKbps: Long) {
        super.onEstimatedBandwidthChanged(estimatedBandwidthKbps)
    }

    override fun onVideoFramesDroppedChanged(framesDropped: Int) {
        super.onVideoFramesDroppedChanged(framesDropped)
    }

    override fun onVideoFramesPerSecondChanged(videoFramesPerSecond: Float) {
        super.onVideoFramesPerSecondChanged(videoFramesPerSecond)
    }

    override fun onMinVideoBitrateCapChanged(capKbps: Int?) {
        super.onMinVideoBitrateCapChanged(capKbps)
    }

    override fun onMaxVideoBitrateCapChanged(
        capKbps: Int?,
        mediaItemIndex: Int?
    ) {
        super.onMaxVideoBitrateCapChanged(
            capKbps,
            mediaItemIndex
        )
    }

    override fun onMinVideoResolutionCapChanged(
        capHeight: Int?,
        mediaItemIndex: Int
    ) {
        super.onMinVideoResolutionCapChanged(
            capHeight,
            mediaItemIndex
        )
    }

    override fun onMaxVideoResolutionCapChanged(
        capHeight: Int?,
        mediaItemIndex: Int
    ) {
        super.onMaxVideoResolutionCapChanged(
            capHeight,
            mediaItemIndex
        )
    }

    override fun onTrackSelectionChanged(
        totalSize: Int,
        totalBitrate: String,
        bufferLength: String,
        hasBufferExpired: Boolean,
        trackSelection: Map<String, List<TrackSet>>
    ) {
        super.onTrackSelectionChanged(
            totalSize,
            totalBitrate,
            bufferLength,
            hasBufferExpired,
            trackSelection
        )
    }

    override fun onPlaybackSpeedChanged(currentPlaybackSpeed: Float) {
        super.onPlaybackSpeedChanged(currentPlaybackSpeed)
    }

    override fun onSurfaceSizeChanged(
        surfaceSizeWidth: Int,
        surfaceSizeHeight: Int
    ) {
        super.onSurfaceSizeChanged(
            surfaceSizeWidth,
            surfaceSizeHeight
        )
    }

    override fun onVideoDurationChanged(videoDuration: Long) {
        super.onVideoDurationChanged(videoDuration)
    }

    override fun onVideoSizeChanged(
        height: Int,
        width: Int,
        pixelWidthHeightRatio: Float
    ) {
        super.onVideoSizeChanged(
            height,
            width,
            pixelWidthHeightRatio
        )
    }

    override fun onPlayerStateChanged(playerState: PlayerState) {
        super.onPlayerStateChanged(playerState)
    }

    /**
     * runBlocking holds the calling thread until the playhead mutex is free, so the playhead check
     * cannot interleave with other holders of that lock. If state history shows a backwards seek
     * from the last playhead to the seek target, the event is dropped. In that case neither the ad
     * hoc listeners nor the main asset handling see it.
     */
    protected open fun handleAdStartedEvent(event: AdStartedEvent) {
        runBlocking {
            getLastKnownPlayheadMutex().withLock {
                val playhead = lastKnownPlayhead
                val stateHistory = getStateHistory()
                if (stateHistory.isSeekingBackwards(playhead, seekController.getSeekingToInMillis())) {
                    CvLog.w(tag) { "Ignoring ad started event while seeking backwards" }
                } else {
                    fireAdHocListeners(event)
                    handleMainAssetAdStarted(event)
                }
            }
        }
    }

    /**
     * Logs the failure, then gives every listener a notifier that carries the ad break that could
     * not be created.
     */
    fun handleHelioAdBreakCreationError(adBreakData: AdBreakData, e: Exception) {
        CvLog.e(tag, e) { "Failed to create Helio ad break" }
        forEachListener(newListenerProducer = { listener ->
            HelioAdBreakCreationErrorNotifier(
                adBreak = adBreakData,
                listener = listener
            )
        })
    }

    /**
     * Same as the break case, but each notifier also carries the failed ad and the exception.
     */
    fun handleHelioAdCreationError(adBreakData: AdBreakData, adData: AdData, e: Exception) {
        CvLog.e(tag, e) { "Failed to create Helio ad" }
        forEachListener(newListenerProducer = { listener ->
            HelioAdCreationErrorNotifier(
                listener = listener,
                adBreak = adBreakData,
                ad = adData,
                exception = e
            )
        })
    }

    /**
     * The error is reported as fatal if the exception counts as fatal or if alwaysFatal is passed
     * as true.
     */
    protected fun notifyPlayerFatalError(exception: Exception, alwaysFatal: Boolean = false) {
        val code = HelioErrorCodeMapping.getMappedErrorCodeFromException(exception)

        // For IllegalStateException and IllegalArgumentException, the Java class prefix is removed
        // and the string form of rootCause() is appended. For example,
        // "java.lang.IllegalStateException: decoder lost" becomes "decoder lost" followed by that
        // root cause. The result is then trimmed.
        val errorMessage =
            if (exception is IllegalStateException || exception is IllegalArgumentException) {
                HelioErrorCodeMapping
                    .getErrorMessage(exception)
                    .replace(Regex("java\\.lang\\.Illegal(State|Argument)Exception[:\\s]*"), "")
                    .plus(" ${exception.rootCause()}")
                    .trim()
            } else {
                HelioErrorCodeMapping.getErrorMessage(exception)
            }

        notifyError(
            code,
            errorMessage,
            exception.isFatal() || alwaysFatal,
            exception,
        )
        // Main.immediate pauses right away when already on the main thread, and otherwise posts
        // the pause there. The pause happens after listeners are notified.
        getMainThreadCoroutineScope().launch(Dispatchers.Main.immediate) {
            player?.pause()
        }
    }

    /**
     * Used in play to build a fresh engine each time, from the view's context, the current media
     * and a new video view provider.
     */
    private var videoEngineBuilder: HelioVideoEngineBuilder

    /**
     * Reports no alternate content strategy and an empty content list. While it is the active
     * provider, onAdBreakStarted and onAdBreakEnded maintain isAdCurrentlyPlaying themselves.
     */
    inner class NoOpAsyncAdProvider : AsyncAltContentProvider {
        override fun getSupportedType(): AlternateContentStrategy {
            return AlternateContentStrategy.NONE
        }

        override suspend fun getAltContent(): List<AlternateContent> {
            return emptyList()
        }
    }

    /**
     * Becomes true at ad break start and false at break end or SSAI session release. The break
     * callbacks change it only when the NoOp provider is active.
     */
    internal var isAdCurrentlyPlaying: Boolean = false

    override fun onSsaiSessionReleased() {
        isAdCurrentlyPlaying = false
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (asyncAltContentProvider is NoOpAsyncAdProvider) {
            isAdCurrentlyPlaying = true
        }
    }

    /**
     * The ad flag is cleared first, then the track change is reported, then any seek deferred by
     * the break is handled.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (asyncAltContentProvider is NoOpAsyncAdProvider) {
            isAdCurrentlyPlaying = false
            reportTrackChangedEvent()
            handleSeekAfterAdBreak(adBreak)
        }

        configuration.adBreakPolicyConfiguration
    }

    /**
     * Picks the manager according to the enableCSAI value stored by loadParams.
     */
    protected fun obtainAdBreaks(): List<AdBreakData> {
        return if (enableCSAI) {
            csaiAdBreakManager.obtainAdBreaks()
        } else {
            ssaiAdBreakManager.obtainAdBreaks()
        }
    }

    /**
     * Starts as null. Null is not a NoOpAsyncAdProvider, so until one is assigned the ad break
     * callbacks leave isAdCurrentlyPlaying untouched.
     */
    private var asyncAltContentProvider: AsyncAltContentProvider? = null

    override fun pause() {
        player?.pause()
    }

    override fun play() {
        // Without media nothing is built or started, so play does nothing.
        val media = this.media
        if (media != null) {
            videoPlayerView.apply {
                if (!isPlayerReleased) {
                    player?.let {
                        // The flag is set before release, so a failed release is not retried on
                        // the next play.
                        isPlayerReleased = true
                        it.release()
                    }
                }
                if (sessionOptions.startWithDebugVideoViewVisible) {
                    showDebugVideoView()
                }

                // A new engine replaces the old one on every call, and every setting below is
                // applied to this new instance.
                player = videoEngineBuilder.build(
                    context,
                    media,
                    createHelioVideoViewProvider()
                )

                // The cap is reapplied so a limit set on an earlier engine still holds. If
                // trackSelectorCap is null, nothing is applied.
                trackSelectorCap?.setCap(currentMaxBitrateCap)
                isPlayerReleased = false
                if (sessionOptions.startMuted) {
                    mute(true)
                }

                sessionOptions.preferredAudioLang?.let {
                    player?.setPreferredAudioLanguages(it)
                }

                // Audio language and mute are applied before load, so they are in effect when
                // loading starts. The ticker starts after load.
                player?.load()
                startTicker()
                // The item adds itself to the device collectors, so its own forwarding callbacks
                // receive the samples taken at the configured interval.
                val dataCollectors: List<DataCollector> =
                    DeviceHealthCollector.getDataCollectors(
                        context,
                        configuration.analyticsEventsSamplingMilliseconds
                    ) + this@PlayerEngineItemImpl

                deviceHealthCollector.start(dataCollectors) { health ->
                    handleDeviceHealthEvent(health)
                }
            }
        }
    }


}
