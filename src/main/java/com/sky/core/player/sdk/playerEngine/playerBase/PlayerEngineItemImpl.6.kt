/*
 * Translates playback engine events for one playback item into the SDK's own player states and
 * listener callbacks, and prepares the video engine builder before playback starts. Most handlers
 * first forward the raw event to ad hoc listeners. They then derive a value, such as a player
 * state, aspect ratio, discontinuity name or warning, and broadcast it through forEachListener.
 * Shared fields carry state between calls: isFirstBufferingEvent tells the initial load apart from
 * later rebuffering, playoutResponse and offlineLicense drive DRM and ad decisions, and
 * thumbnailManager and tickerChannel are created only when first needed.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.Player
import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.offline.OfflineLicense
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.offline.OfflineMedia
import com.comcast.helio.subscription.LoadErrorHandlingEvent
import com.comcast.helio.subscription.PlayStateChangedEvent
import com.comcast.helio.subscription.PlayerState as PlaybackState
import com.comcast.helio.subscription.PositionDiscontinuityEvent
import com.comcast.helio.subscription.ProducerReferenceTimeInitialisedEvent
import com.comcast.helio.subscription.SeekEvent
import com.comcast.helio.subscription.ThumbnailDataEvent
import com.comcast.helio.subscription.TimelineChangedEvent
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.subscription.VideoSizeChangedEvent
import com.comcast.helio.subscription.VolumeChangedEvent
import com.comcast.helio.subscription.WarningEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.TickerArgs
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.exception.PlayerWarning
import com.sky.core.player.sdk.exception.rootCause
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.thumbnails.ThumbnailManager
import com.sky.core.player.sdk.thumbnails.ThumbnailManagerImplArgs
import com.sky.core.player.sdk.ui.VideoPlayerView
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Receives the view whose aspect ratio it adjusts, the DI container used to build thumbnail
 * managers and tickers, and the engine builder that the ad fallback reconfigures.
 */
internal abstract class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    private val kodein: DI,
    private var videoEngineBuilder: HelioVideoEngineBuilder
) : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    /**
     * Holds the provider most recently set on the builder by the ad fallback, so it stays
     * referenced after being handed over.
     */
    private var asyncAltContentProvider: AsyncAltContentProvider? = null
    private var media: Media? = null
    private var offlineLicense: OfflineLicense? = null
    private var playoutResponse: PlayoutResponse? = null
    private var thumbnailManager: ThumbnailManager? = null
    /**
     * Uninitialised until maybeCreateTicker runs, which checks isInitialized before it reads the
     * channel.
     */
    private lateinit var tickerChannel: ReceiveChannel<Unit>
    /**
     * Uses the runtime subclass name, so log lines identify the concrete engine item.
     */
    private val tag = javaClass.simpleName
    /**
     * Set to true only by maybeFallbackToCSAIWithoutAdBreaks.
     */
    private var enableCSAI: Boolean = false
    /**
     * Stays true until the first READY event: while it is true BUFFERING maps to LOADING, and
     * afterwards to REBUFFERING.
     */
    private var isFirstBufferingEvent: Boolean = true

    /**
     * Returns an empty ad break list with strategy NONE, so the engine gets a provider that
     * supplies no alternate content.
     */
    inner class NoOpAsyncAdProvider : AsyncAltContentProvider {
        override suspend fun getAltContent(): Any {
            // No alternate content is provided.
            return emptyList<AdBreakData>()
        }

        override fun getSupportedType(): AlternateContentStrategy = AlternateContentStrategy.NONE
    }

    /**
     * The result is false only when the licence URL is null or empty and no offline licence data
     * exists. For example, a null URL with offline data present gives !(true && false), which is
     * true.
     */
    private fun isLicenseProtected(): Boolean {
        return !(playoutResponse?.protection?.licenceAcquisitionUrl.isNullOrEmpty() && (offlineLicense?.data == null))
    }

    /**
     * Acts only on SSAI-modified sessions for non-live assets. With no playout response, any other
     * session type or a live asset, nothing changes.
     */
    private fun maybeFallbackToCSAIWithoutAdBreaks() {
        val resp = playoutResponse ?: return
        if (resp.session !is OVP.Session.SSAIModified) return
        if (PlaybackType.isLive(resp.assetType).not()) {
            enableCSAI = true
            // Clears both managers so that no server-side or client-side breaks from the original
            // response remain.
            ssaiAdBreakManager.clearAdBreaks()
            csaiAdBreakManager.clearAdBreaks()

            val noOpAsyncAdProvider = NoOpAsyncAdProvider()
            videoEngineBuilder.setAsyncAltContentProvider(noOpAsyncAdProvider)
            asyncAltContentProvider = noOpAsyncAdProvider
            // With no start position the resume point defaults to 0 ms.
            val resumePosition = sessionOptions.startPositionInMilliseconds
                ?: 0L
            // The builder expects a position on the stitched timeline, so the main-content start
            // position is converted through the CSAI ad breaks.
            videoEngineBuilder.setResumePositionMs(
                StitchedUtils.convertMainContentToStitchedPositionInMillis(
                    adBreaks = csaiAdBreakManager.obtainAdBreaks(),
                    positionInMainContentLive = resumePosition
                )
            )
            // The playhead keeps the unconverted main-content position.
            lastKnownPlayhead = resumePosition
        }
    }

    /**
     * Ad hoc listeners receive every event, even those the mapping below returns early on without
     * reporting.
     */
    private fun handlePlayerStateChanged(playStateChangedEvent: PlayStateChangedEvent) {
        fireAdHocListeners(playStateChangedEvent)

        val newState: PlayerState = when (playStateChangedEvent.newPlaybackState) {
            PlaybackState.IDLE -> {
                when (playStateChangedEvent.previousPlaybackState) {
                    // IDLE reached from IDLE or BUFFERING is not reported, and lastKnownPlayState
                    // keeps its previous value.
                    PlaybackState.IDLE -> {
                        return
                    }
                    PlaybackState.BUFFERING -> {
                        return
                    }
                    // Only leaving READY or ENDED for IDLE counts as STOPPED.
                    PlaybackState.READY -> {
                        PlayerState.STOPPED
                    }
                    PlaybackState.ENDED -> {
                        PlayerState.STOPPED
                    }
                }
            }
            // For the first buffering after a load operation we want to set the PlayerState to
            // "LOADING".
            // For any other buffering we want to set the PlayerState to "REBUFFERING".
            PlaybackState.BUFFERING -> {
                if (isFirstBufferingEvent) {
                    // 1st buffering -> LOADING
                    PlayerState.LOADING
                } else {
                    // Nth buffering -> REBUFFERING
                    PlayerState.REBUFFERING
                }
            }
            PlaybackState.READY -> {
                if (isFirstBufferingEvent) {
                    // 1st buffering on moving from BUFFERING to READY mark that we cleared the 1st
                    // buffering flag.
                    isFirstBufferingEvent = false
                    // Subtitle preference and thumbnail cache warming run once, on the first
                    // READY. BUFFERING, READY, BUFFERING, READY with playWhenReady set yields
                    // LOADING, PLAYING, REBUFFERING, PLAYING.
                    setPreferredSubtitle()
                    warmThumbnailCache()
                }
                // playWhenReady alone decides between PLAYING and PAUSED once the player is ready.
                if (playStateChangedEvent.playWhenReady) PlayerState.PLAYING else PlayerState.PAUSED
            }
            PlaybackState.ENDED -> {
                // A repeated ENDED is dropped, so FINISHED is broadcast once for each entry into
                // ENDED.
                if (playStateChangedEvent.previousPlaybackState == PlaybackState.ENDED) return
                PlayerState.FINISHED
            }
        }
        // The state is stored before listeners run, so a listener that reads lastKnownPlayState
        // sees the new value.
        this.lastKnownPlayState = newState

        forEachListener { onPlayStateChanged(event = newState) }
    }

    private fun handleTimelineChanged(timelineChangedEvent: TimelineChangedEvent) {
        fireAdHocListeners(timelineChangedEvent)
        // Every timeline change triggers a recalculation of the seekable range.
        calcSeekableTimeRangeAndReportIfNew()
    }

    /**
     * All three conditions must hold to drop the event, and when it is dropped ad hoc listeners
     * are skipped as well.
     */
    fun handleTracksChangedEvent(tracksChangedEvent: TracksChangedEvent) {
        // Tracks cleared whilst rebuffering after playback has started are ignored.
        if ((stateHistory.contains(PlayerState.PLAYING)) &&
            (stateHistory.lastOrNull() == PlayerState.REBUFFERING) &&
            tracksChangedEvent.tracks.isEmpty()
        ) {
            return
        }
        fireAdHocListeners(tracksChangedEvent)
        reportTrackChangedEvent()
    }

    private fun onLoadErrorHandlingEvent(loadErrorHandlingEvent: LoadErrorHandlingEvent) {
        forEachListener { onLoadErrorHandlingEvent(event = loadErrorHandlingEvent) }
    }

    private fun handleProducerReferenceTimeChangedEvent(event: ProducerReferenceTimeInitialisedEvent) {
        forEachListener { onProducerReferenceTimeChanged(event = event) }
    }

    private fun handlePositionDiscontinuityEvent(positionDiscontinuityEvent: PositionDiscontinuityEvent) {
        // Converts the Media3 reason code to a readable name. Any other code is kept numerically,
        // for example 9 becomes "UNKNOWN (9)".
        val reason = when (positionDiscontinuityEvent.reason) {
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> "AUTO_TRANSITION"
            Player.DISCONTINUITY_REASON_SEEK -> "SEEK"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "SEEK_ADJUSTMENT"
            Player.DISCONTINUITY_REASON_SKIP -> "SKIP"
            Player.DISCONTINUITY_REASON_REMOVE -> "REMOVE"
            Player.DISCONTINUITY_REASON_INTERNAL -> "INTERNAL"
            else -> "UNKNOWN (${positionDiscontinuityEvent.reason})"
        }
        forEachListener { onPositionDiscontinuity(event = reason) }
    }

    private fun handleVolumeChanged(volumeChangedEvent: VolumeChangedEvent) {
        fireAdHocListeners(volumeChangedEvent)
        forEachListener { onVolumeChanged(event = volumeChangedEvent.volume) }
    }

    private fun handleVideoSizeChangedEvent(videoSizeChangedEvent: VideoSizeChangedEvent) {
        fireAdHocListeners(videoSizeChangedEvent)
        // A 0x0 size is ignored, leaving the current aspect ratio in place.
        if (videoSizeChangedEvent.width != 0 || videoSizeChangedEvent.height != 0) {
            // A zero height falls back to a ratio of 1, avoiding division by zero. Otherwise
            // 1440x1080 with a pixel ratio of 4/3 gives 1440 × 1.333 / 1080 ≈ 1.78.
            val videoAspectRatio: Float = if (videoSizeChangedEvent.height == 0) {
                1f
            } else {
                (videoSizeChangedEvent.width * videoSizeChangedEvent.pixelWidthHeightRatio) / videoSizeChangedEvent.height
            }
            videoPlayerView.setContentFrameAspectRatio(videoAspectRatio)
        }
    }

    private fun handleSeek(seekEvent: SeekEvent) {
        // Seek handling runs on the main thread scope while holding lastKnownPlayheadMutex, so it
        // cannot interleave with other code that holds the same lock.
        mainThreadCoroutineScope.launch {
            lastKnownPlayheadMutex.withLock {
                // The controller reports back through callbacks: state adjustments update
                // lastKnownPlayState and are broadcast, non-null diffs go to handleStateChanges,
                // and onSeek also receives the event's old position.
                seekController.handleSeekEvent(
                    event = seekEvent,
                    previousStates = stateHistory,
                    lastKnownPlayState = lastKnownPlayState,
                    adBreaks = obtainAdBreaks(),
                    eventConsumer = eventConsumer,
                    onStateAdjustment = { state ->
                        lastKnownPlayState = state
                        forEachListener { onPlayStateChanged(event = state) }
                    },
                    { diff ->
                        diff?.let { handleStateChanges(it) }
                    },
                    onSeek = { media1, media2, fromPosition, toPosition ->
                        onSeek(media1, media2, fromPosition, toPosition, seekEvent.oldPositionMs)
                    }
                )
            }
        }
    }

    private fun handleSeekAfterAdBreak(adBreakData: AdBreakData) {
        // The controller picks the target position and whether rewinding with CSAI is allowed. The
        // view is refreshed after the seek is issued.
        seekController.handleSeekAfterAdBreak(adBreakData) { position, supportRewindWithCsai ->
            seek(position, supportRewindWithCsai)
        }
        refreshVideoViewIfNeeded()
    }

    private fun handleThumbnailDataEvent(thumbnailDataEvent: ThumbnailDataEvent) {
        // Without a thumbnail configuration the event is dropped, and listeners are not notified.
        sessionOptions.thumbnailConfiguration?.let { conf ->
            // The thumbnail manager is created lazily, on the first thumbnail data received.
            if (thumbnailManager == null) {
                // The manager is told whether the current media is offline.
                thumbnailManager = kodein.direct.instance(arg = ThumbnailManagerImplArgs(conf, media is OfflineMedia))
            }
            thumbnailManager!!.onNewThumbnailData(thumbnailDataEvent)
            forEachListener { onThumbnailDataAvailable(event = thumbnailDataEvent) }
        }
    }

    private fun mainContentIsStalled() {
        CvLog.e(tag) { "Main content is stalled | Stalled threshold reached: ${sessionOptions.stallThresholdInMilliseconds}" }
        // Stalling is reported as fatal with code MCS, with the stall check type appended to the
        // message.
        notifyError(code = "MCS", message = appendStallCheckType("Playback is stalled in Main Content."), isFatal = true)
    }

    private fun handleWarningEvent(warningEvent: WarningEvent) {
        notifyPlayerWarning(warningEvent.cause)
    }

    private fun notifyPlayerWarning(exception: Exception) {
        CvLog.w(
                tag = tag,
                throwable = exception,
        ) { "Player warning received" }
        val warning = PlayerWarning(
                message = exception.message ?: exception.rootCause(),
                exception
        )
        forEachListener { onPlayerWarning(warning) }
    }

    private fun notifyError(
        code: String,
        message: String,
        isFatal: Boolean,
        throwable: Throwable? = null
    ) {
        // Passes this item as the error source, together with the optional throwable.
        forEachListener { onError(code, message, isFatal, this@PlayerEngineItemImpl, throwable) }
    }

    private fun isDaiCapableTransport(transport: String?): Boolean {
        // Only HLS, DASH and HSS count as capable. A null or unrecognised transport gives false.
        return when (transport?.toOvpTransport()) {
            OVP.Transport.HLS,
            OVP.Transport.DASH,
            OVP.Transport.HSS -> true
            else -> false
        }
    }

    private fun isForceSoftwareBackedDrmKeyDecoding(): Boolean {
        // An offline licence value of 1 means true and any other value means false. When there is
        // no licence or no value, the decision falls to resolveForceSoftwareBackedDrmKeyDecoding.
        return offlineLicense?.forceSoftwareBackedDrmKeyDecoding?.let {
            it == 1
        } ?: resolveForceSoftwareBackedDrmKeyDecoding()
    }

    private fun maybeCreateTicker() {
        // A new ticker is built only when none exists yet or the previous one is closed for
        // receiving. Otherwise the existing channel is reused.
        if (!::tickerChannel.isInitialized || tickerChannel.isClosedForReceive) {
            val tickerMode: TickerMode = kodein.direct.instance()

            tickerChannel = kodein.direct.instance(
                    arg =
                    TickerArgs(
                            tickInterval = sessionOptions.tickIntervalFrequency,
                            context = asyncCoroutineScope.coroutineContext,
                            mode = tickerMode
                    )
            )
            CvLog.d(tag) { "maybeCreateTicker | created tickerChannel@${tickerChannel::class.java.hashCode()}" }
        }
    }

    private fun normalizeAudioChannels() {
        // Caps audio output at the largest channel count among the available tracks, for example 6
        // when the tracks have 2 and 6 channels. A count of 0 or no tracks leaves the cap
        // unchanged.
        player?.trackProvider?.availableAudioTracks?.maxByOrNull { it.channelCount }?.channelCount?.takeIf { it > 0 }?.let {
            player?.setMaxAudioChannelCount(it)
        }

        // Duration is reported here only for transports that are not DAI-capable. It is read
        // immediately, and is 0 when no player exists.
        if (isDaiCapableTransport(playoutResponse?.asset?.format?.transport).not()) {
            val mContentDuration = player?.durationMs ?: 0L
            // The content duration is reported asynchronously from the main thread scope.
            mainThreadCoroutineScope.launch { forEachListener { onContentDurationFound(contentDuration = mContentDuration) } }
        }
    }
}
