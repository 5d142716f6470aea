/*
 * Runs one playback session: it takes the precursor (prefetch) response, forwards the playout
 * data, and starts the player engine item, CDN metalist event collection, video-quality capping
 * and CDN cap polling. A successful precursor response is handled in this order: listener
 * notification, recording the first CDN, ad breaks, playout processing, then resetting the state
 * machine's last known position. Client-facing events go through sessionEventListenerWrapper,
 * which can wrap the real listener to delay status changes until live preroll ad breaks are gone.
 * Position and duration updates choose raw or adjusted values by CSAI and live status, and they
 * clear the seek markers. Retries copy the current options with a new start position, format
 * limits and the last selected track languages.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.MaxVideoFormat
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.liveactions.CdnDataEvent
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.trackselection.MaximumVideoQuality
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManager
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.trackselection.VideoQualityListener
import com.sky.core.player.sdk.util.ThreadScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.launch

/**
 * Built from the first session item and options; the options are read at construction to switch
 * the individual caps of the video quality cap selector on or off.
 */
internal class SessionControllerImpl(
    initialSessionItem: SessionItem,
    initialOptions: SessionOptions,
) : SessionControllerInternal,
    PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider {

    /**
     * Supplies main-thread posting, foreground execution and the coroutine context that
     * asyncCoroutineScope is built on.
     */
    private val threadScope: ThreadScope = ThreadScope()


    // coroutine scope used by the controller
    private val asyncCoroutineScope = CoroutineScope(context = threadScope.coroutineContext + SupervisorJob())

    /**
     * The client's real listener; sessionEventListenerWrapper equals it once no wrapping is
     * needed.
     */
    private var sessionListener: SessionEventListener? = null
    /**
     * Every client event dispatch in this class reads this field, so replacing it changes who
     * receives later events.
     */
    private var sessionEventListenerWrapper: SessionEventListener? = null
    /**
     * Null until the engine item exists; cap changes applied before then are not passed to the
     * engine.
     */
    private var playerEngineItemOrNull: PlayerEngineItem? = null
    /**
     * Holds the name of the CDN in use so a retry can take it into account.
     */
    private val sessionRetryCache = SessionRetryCache()
    private val videoQualityCapAnalyticsManager = VideoQualityCapAnalyticsManager(
        analyticsProvider { getAnalyticsPublisher() },
        sessionEventProvider { getSessionEventPublisher() },
    )

    /**
     * The HEVC soft cap is on only for a positive hevcBitrateCap: null rules, a null cap or 0 all
     * give false.
     */
    private val videoQualityCapSelector: VideoQualityCapSelector =
        VideoQualityCapSelector(
            enableHevcSoftCap = initialOptions.playoutRules?.hevcBitrateCap?.let { it > 0 } ?: false,
            enableUserCap = initialOptions.enableUserBitrateCap,
            enableAbrCap = initialOptions.enableAbrBitrateCap,
            enableCdnSoftCap = initialOptions.enableCdnBitrateCap)

    private var currentSeekableTimeRange: SeekableTimeRange? = null

    /**
     * Seek target; -1 is treated as not a backwards seek by isSeekingBackwards.
     */
    private var seekingTo: Long? = null
    /**
     * Position the seek started from; both markers are cleared on every playback time update.
     */
    private var seekStart: Long? = null
    /**
     * A getter, so each log line carries the current session id.
     */
    private val tag get() = "PlayerSDK [${getSessionId()}]"
    /**
     * While this is non-empty the event listener wrapper is kept.
     */
    private var livePrerollAdBreaks: List<AdPosition> = emptyList()
    private var sessionItem: SessionItem = initialSessionItem

    private var options: SessionOptions = initialOptions

    private var cdnEndPoints: List<OVP.Cdn> = emptyList()
    /**
     * Passed to the CDN metalist service at initialisation.
     */
    private var baseProducerReferenceTimeMs: Long = 0L
    /**
     * Decides whether position updates use raw values and whether duration updates keep adjusted
     * ranges.
     */
    private var isCSAIEnabled: Boolean = false
    private var selectedAudioTrack: AudioTrackMetaData? = null
    private var selectedTextTrack: TextTrackMetaData? = null

    /**
     * Responses arriving after the session has stopped are logged and dropped, so nothing is
     * forwarded or started for a finished session.
     */
    private fun handlePrecursorResponse(response: PrecursorSessionResponse) {
        CvLog.d(tag, null) { "Precursor response received: $response" }
        if (isSessionStopped()) {
            CvLog.w(tag, null) { "Precursor response ignored, session is stopped: $response" }
            return
        }

        when (response) {
            is PrecursorSessionResponse.Success -> {
                // Posted to the main thread, so the listener may hear about the playout data after
                // the steps below have already run.
                threadScope.postInMainThreadIfNeeded {
                    sessionEventListenerWrapper?.onPlayoutDataReceived(response.playoutResponse)
                    sessionEventListenerWrapper?.onPlayoutRulesReceived(response.playoutRules)
                }
                // Extract and save the current (first) CDN for retry cache
                response.playoutResponse.asset?.endpoints?.firstOrNull()?.let { cdn ->
                    sessionRetryCache.currentCdn = cdn.name
                    // Runs only when the asset has at least one endpoint; otherwise neither the
                    // retry cache nor the cap service gets a CDN.
                    getCdnCapInstructionsService().currentCdnUrl = cdn.url
                }
                handleAdBreakDataReceived(response.adBreakDataHolder, SSAIAdBreakSource.MEDIA_TAILOR_TRACKING)
                onPlayoutResponse(response.playoutResponse)
                // Set after playout processing; a null start position resets the position to 0.
                getMachine().apply { lastKnownPlaybackPosition = options.startPositionInMilliseconds ?: 0L }
            }

            is PrecursorSessionResponse.Error -> {
                CvLog.e(tag, null) { "Precursor error response: $response" }
                handleErrorResponse(response)
            }

            is PrecursorSessionResponse.WaitingForPin -> {
                handlePinRequired(response)
            }

            is PrecursorSessionResponse.PrecursorSessionStateUpdate -> {
                updatePrecursorSessionState(response.state)
            }

            is PrecursorSessionResponse.SessionStateCodeUpdate -> {
                // Stores the state code on the state machine directly, without a state transition.
                getMachine().sessionStateCode = response.code
            }

            else -> {}
        }
    }

    /**
     * Initialises the Player Engine Item
     */
    private fun initPlayerEngineItem(response: PlayoutResponse, prefetchedItem: PrefetchedItem) {
        CvLog.d(tag, null) { "InitPlayerEngineItem" }

        // The stop check runs inside the foreground block, so a stop between scheduling and
        // running skips the engine start.
        threadScope.runInForeground {
            if (isSessionStopped()) {
                return@runInForeground
            }
            // The state moves to initializing before the engine item is started.
            getMachine().currentState.playerInitializing()
            startPlayerEngineItem(response, prefetchedItem)
        }
    }

    /**
     * If initialisation returns false, the method returns early and no metalist events are
     * collected for this session.
     */
    private fun initialiseCdnMetalistService() {
        val providerVariantId = (sessionItem as? OvpSessionItem)?.providerVariantId
        if (!getCdnMetalistService().initialise(
                providerVariantId,
                this.cdnEndPoints,
                this.baseProducerReferenceTimeMs,
                this.isLive(),
                options.liveActionsConfiguration,
            )) {
            CvLog.e(tag, null) { "CdnMetalistService failed to init (providerVariantId=$providerVariantId, $options)" }
            return
        }

        // Collected on a supervisor-backed scope, so a failure here does not cancel other children
        // of the scope; cancellable() stops collection between emissions once the scope is
        // cancelled.
        asyncCoroutineScope.launch {
            getCdnMetalistService().listenForMetalistEvents()
                .cancellable()
                .collect(MetalistEventCollector(this@SessionControllerImpl))
        }
    }

    private fun initialiseVideoQualityCapSelector() {
        // Each applied cap is passed to the engine as bits per second and a resolution pair, along
        // with whether to clear the buffer.
        videoQualityCapSelector.init(object : VideoQualityListener {
            override fun onCapApplied(quality: MaximumVideoQuality?, new: MaximumVideoQuality) {
                playerEngineItemOrNull?.setMaximumVideoQuality(
                    new.maxBitrate?.second?.bitsPerSecond,
                    new.maxResolution?.second?.toPair(),
                    new.clearBuffer,
                )

                // Analytics for applied caps are skipped while the state machine is retrying;
                // requested caps are always reported.
                if (!getMachine().isRetrying) {
                    videoQualityCapAnalyticsManager.onCapApplied(quality, new)
                }
            }

            override fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin) {
                videoQualityCapAnalyticsManager.onCapRequested(cap, origin)
            }
        })
    }

    private fun initializeCoordinatedCapInstructions() {
        // Polling starts only when the CDN bitrate cap is enabled; a null result is logged as an
        // error and a null instruction set is still passed on.
        if (options.enableCdnBitrateCap) {
            getCdnCapInstructionsService().startPoll(cdnEndPoints) { data ->
                CvLog.d(tag, null) {
                    "CDN Coordinated Cap: ${if (data?.capInstructions == null) "Error" else "Success"}"
                }
                setVideoQualityFromCapInstructions(data?.capInstructions)
            }
        }
    }

    /**
     * Matches any error code that contains the substring EDD anywhere.
     */
    private fun isExternalDisplayError(e: PlayerError): Boolean = e.code.contains("EDD")

    private fun isLive(): Boolean = PlaybackType.isLive(sessionItem.assetType)

    /**
     * Example: seekStart 60000 and seekingTo 30000 give true; seekingTo -1, or either marker null,
     * gives false.
     */
    private fun isSeekingBackwards(): Boolean {
        val seekStart = seekStart ?: return false
        val seekingTo = seekingTo ?: return false

        return seekingTo != -1L && seekingTo < seekStart
    }

    /**
     * Controlling access to [SessionEventListener] via [sessionEventListenerWrapper]
     *
     * Falls back to the plain [sessionListener] once no live preroll ad breaks are left
     * and no [DelayedStatusChangedController] is delaying status changes.
     */
    private fun maybeDiscardSessionEventListenerWrapper() {
        // When the wrapper is not a DelayedStatusChangedController it counts as not delaying, so
        // only the remaining preroll breaks keep it in place.
        if (sessionEventListenerWrapper != sessionListener) {
            val controller = sessionEventListenerWrapper as? DelayedStatusChangedController
            val isErrorDispatcherPresent = controller?.isDelaying == true
            val shouldRemoveWrapper =
                livePrerollAdBreaks.isEmpty()
                        && !isErrorDispatcherPresent
            if (shouldRemoveWrapper) {
                CvLog.i(tag, null) { "Discarding session event listener wrapper" }
                updateSessionListener(sessionListener)
            }
        }
    }

    /**
     * Controlling access to [SessionEventListener] via [sessionEventListenerWrapper]
     *
     * This is useful to call when the playback type of the current item is known.
     * [maybeDiscardSessionEventListenerWrapper] will not be called if the type is live.
     */
    private fun maybeDiscardSessionEventListenerWrapperForPlaybackType(playbackType: PlaybackType) {
        // For live items the wrapper is kept, because live preroll ad breaks may still need it.
        if (!PlaybackType.isLive(playbackType)) {
            maybeDiscardSessionEventListenerWrapper()
        }
    }

    /**
     * Builds session options for a playback retry: the retry start position, HD/SDR limits after a
     * 4K SDR asset error, the H.265 decoder error flag, and audio/subtitle language preferences
     * based on previously selected audio and text tracks.
     *
     * @param error The error that caused the retry.
     * @param lastKnownPlaybackPosition The last known playback position in milliseconds.
     * @return A new [SessionOptions] instance copied from the original with the updated fields.
     */
    private fun mutateSessionOptionsForRetry(
        error: PlayerError,
        lastKnownPlaybackPosition: Long,
        isLive: Boolean,
        seekableTimeRange: Pair<Long, Long>?,
    ): SessionOptions {
        // Update start position
        val newStartPosition = getRetryStartPosition(
            lastKnownPlaybackPosition,
            isLive,
            seekableTimeRange,
        )

        // Both flags come from the error alone and control the format and decoder fields of the
        // copy below.
        val shouldRetryOnH265DecoderError = shouldRetryOnH265DecoderError(error)
        val shouldRetryOn4kSdrAssetError = shouldRetryOn4kSdrAssetError(error)

        // A 4K SDR asset error limits the retry to HD and SDR
        var mutatedOptions = options.copy(
            preferredAudioLang = null,
            preferredSubtitleLang = null,
            startPositionInMilliseconds = newStartPosition,
            maxVideoFormat = if (shouldRetryOn4kSdrAssetError) MaxVideoFormat.HD_FORMAT else options.maxVideoFormat,
            supportedColorSpaces = if (shouldRetryOn4kSdrAssetError) listOf(OVP.ColorSpace.SDR) else options.supportedColorSpaces,
            retryOnH265DecoderError = shouldRetryOnH265DecoderError,
        )

        // Use the previously selected audio/subtitle track for consecutive retries
        selectedAudioTrack?.language?.let { audioLang ->
            val audioLanguages = mutableListOf(audioLang)
            // Selected language first, then the user's list with duplicates removed: selected en
            // and preferred fr, en give en, fr. With no selected audio track the preference stays
            // null.
            options.preferredAudioLang?.let { audioLanguages.addAll(it) }

            mutatedOptions = mutatedOptions.copy(
                preferredAudioLang = audioLanguages.distinct(),
            )
        }

        // Use the previously selected subtitle track for consecutive retries, supersedes the user defaults
        selectedTextTrack
            ?.takeIf { !it.forced }
            ?.let {
                // Forced subtitle tracks are skipped, so only a track the viewer chose carries
                // into the retry; otherwise preferredSubtitleLang stays null.
                val subtitleLanguages = mutableListOf(it.language)
                options.preferredSubtitleLang?.let { subtitleLanguages.addAll(it) }

                mutatedOptions = mutatedOptions.copy(
                    preferredSubtitleLang = subtitleLanguages.distinct(),
                )
            }

        return mutatedOptions
    }

    /**
     * Bookmarks reach the addon manager only for VOD, full event replay and downloads; other asset
     * types ignore them.
     */
    private fun notifyOnBookmarkSet(positionMs: Long?) {
        when (sessionItem.assetType) {
            PlaybackType.VOD, PlaybackType.FullEventReplay, PlaybackType.Download -> {
                getAddonManager().onBookmarkSet(positionMs)
            }
            else -> {}
        }
    }

    private fun notifyPlaybackCurrentTimeChanged(
        positionNanos: Long,
        adjustedPositionNanos: Long,
    ) {
        // Live or CSAI playback uses the raw position, other playback the adjusted one; the addon
        // manager always receives both.
        val finalPositionNanos = if (isLive() || isCSAIEnabled) {
            positionNanos
        } else {
            adjustedPositionNanos
        }

        getAddonManager().playbackCurrentTimeChanged(positionNanos, adjustedPositionNanos)
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackCurrentTimeChanged(finalPositionNanos)
        }

        // Any time update ends seek tracking, so isSeekingBackwards returns false until both
        // markers are set again.
        seekStart = null
        seekingTo = null

        // Stores the same value that was sent to the listener.
        getMachine().lastKnownPlaybackPosition = finalPositionNanos
    }

    private fun notifyPlaybackDurationChanged(
        seekableTimeRange: SeekableTimeRange,
        adjustedSeekableTimeRange: SeekableTimeRange,
    ) {
        // With CSAI the adjusted range is stored and used for the addon duration; the listener and
        // the addon seekable range always get the adjusted range.
        val finalSeekableTimeRange = if (isCSAIEnabled) {
            adjustedSeekableTimeRange
        } else {
            seekableTimeRange
        }

        currentSeekableTimeRange = finalSeekableTimeRange
        threadScope.postInMainThreadIfNeeded {
            //Always send the adjusted value to the client
            sessionEventListenerWrapper?.playbackDurationChanged(adjustedSeekableTimeRange)
        }

        getAddonManager().playbackDurationChanged(finalSeekableTimeRange.duration())
        getAddonManager().playbackSeekableRangeChanged(
            LongRange(adjustedSeekableTimeRange.start, adjustedSeekableTimeRange.end)
        )
    }

    /**
     * Holds the controller weakly so the collector does not keep it alive; once it is collected,
     * incoming events are dropped.
     */
    private class MetalistEventCollector(
        controller: SessionControllerImpl,
    ) : FlowCollector<CdnDataEvent> {

        private val controllerRef = WeakReference(controller)

        override suspend fun emit(value: CdnDataEvent) {
            controllerRef.get()?.apply {
                // Each listed event type is handed unchanged to whatever state the machine is in
                // when the event arrives.
                when (value) {
                    is CdnDataEvent.LiveOnwardJourneyEvent -> {
                        getMachine().currentState.handleCdnDataEvent(value)
                    }

                    is CdnDataEvent.WindowEdgeCollisionEvent -> {
                        getMachine().currentState.handleCdnDataEvent(value)
                    }

                    is CdnDataEvent.WindowEdgeCollisionMaxOccurrencesExceededEvent -> {
                        getMachine().currentState.handleCdnDataEvent(value)
                    }

                    is CdnDataEvent.BookmarkInterval -> {
                        getMachine().currentState.handleCdnDataEvent(value)
                    }

                    is CdnDataEvent.HighBufferEvent -> {
                        getMachine().currentState.handleCdnDataEvent(value)
                    }
                }
            }
        }
    }
}
