/*
 * Runs one playback session. It loads a playout response into the player engine item and decides
 * whether a failed session is retried or sent to live pre-roll recovery. It also passes engine
 * callbacks on to the addon manager and the session event listener. Precursor progress arrives on
 * a flow collected by listenForPrecursorResponses and becomes calls on the state machine's current
 * state. Engine commands such as seek and subtitle changes are posted to the main thread, and the
 * retry cache keeps the CDN and subtitle choices between attempts.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DeviceContextArgs
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.sessionController.fsm.FinalState
import com.sky.core.player.sdk.sessionController.fsm.StateLivePrerollRecovery
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.util.ThreadScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.launch

import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

class SessionControllerImpl : SessionControllerInternal, PlayerEngineItemListener,
    BufferingTimer.Listener, AddonManagerDelegate, CvCueProvider {

    /**
     * When true, shouldRetrySession always refuses and fatal errors go to live pre-roll recovery
     * instead.
     */
    private var hasLivePreroll: Boolean
    private var isCSAIEnabled: Boolean
    /**
     * Timestamp in clock milliseconds that the mid-playback retry rate limit measures from.
     */
    private var lastRetryAttempt: Long
    /**
     * When non-null this replaces the autoPlay value computed from the session options.
     */
    private var overrideAutoPlay: Boolean?
    private var ovpCapabilities: OVP.Capabilities?
    private var playoutResponseBookmarkMs: Long?
    private var options: SessionOptions
    private val sessionInjector: DIAware
    private val asyncCoroutineScope: CoroutineScope
    private val sessionPrecursor: SessionPrecursor
    private val tag: String
    /**
     * Breaks checked by isSeekAroundAdBreak.
     */
    private var adBreaks: List<AdBreakData>
    private var baseProducerReferenceTimeMs: Long
    private val configuration: Configuration
    private val nonLinearAds: List<AdBreakData>
    private val threadScope: ThreadScope
    private val sessionRetryCache: SessionRetryCache
    /**
     * Null until a listener is set, and while null the dropped-frame notifications are skipped.
     */
    private var sessionEventListenerWrapper: SessionEventListener?
    private val sessionContentManager: SessionContentManager
    /**
     * Gates client-side ad insertion: when false, CSAI stays off whatever the other checks say.
     */
    private val isAdInsertionEnabled: Boolean

    // Caps the video bitrate to the value given for the CDN currently in use, or removes the cap.
    private fun setVideoQualityFromCapInstructions(capInstructions: Map<String, Long>?) {
        // A null map or a missing entry for the current CDN gives a null cap, which removes any
        // earlier CDN cap. For example {"cdnA": 5000000} on cdnA caps at 5000000.
        val cap = capInstructions?.get(sessionRetryCache.currentCdn)?.let { InternalQualityCap.MaxBitrateCap(it.toInt()) }
        setVideoQualityCap(cap, CapOrigin.CoordinatedCdn)
    }

    private fun shouldRetryOn4kSdrAssetError(e: PlayerError): Boolean {
        // Null capabilities give false, because null == true is false.
        return playerErrorChecker.shouldRetryOn4kSdrAssetError(e) &&
            ovpCapabilities?.let { it.colorSpace == OVP.ColorSpace.SDR && it.vCodec == OVP.VideoCodec.H265 } == true
    }

    private fun shouldRetryOnH265DecoderError(e: PlayerError): Boolean {
        return playerErrorChecker.shouldRetryOnMediaDecoderError(e) && ovpCapabilities?.vCodec == OVP.VideoCodec.H265
    }

    private fun shouldRetrySession(e: PlayerError): Boolean {
        // Before playing is reached, only the 4K SDR and H.265 decoder cases qualify. After
        // playing, the session retries only if the event has not ended, the code is not "DAC" and
        // a rate limit is set. With an interval of 30000 and a last attempt at 100000, a retry at
        // 125000 is refused and one at 130001 is allowed. With no interval set, a mid-playback
        // retry never happens.
        return if (e.isFatal && !machine.isRetrying && !hasLivePreroll) {
            (!machine.enteredPlayingState && shouldRetryOn4kSdrAssetError(e)) ||
                (!machine.enteredPlayingState && shouldRetryOnH265DecoderError(e)) ||
                if (machine.enteredPlayingState && !machine.endOfEventReceived && e.code != "DAC") {
                    val interval = options.sessionRetryRateLimitInMilliseconds?.toLong()
                    if (interval != null) clock.currentTimeMillis() - lastRetryAttempt > interval else false
                } else false
        } else {
            false
        }
    }

    private fun shouldTryLivePrerollRecovery(e: PlayerError): Boolean {
        // Returns false while already in StateLivePrerollRecovery, so a recovery never restarts
        // itself.
        return (hasLivePreroll && machine.currentState !is StateLivePrerollRecovery && e.isFatal)
            .also { shouldTry -> CvLog.d(tag) { "shouldTryLivePrerollRecovery: $shouldTry for ${e.code}" } }
    }

    private fun startPlayerEngineItem(response: PlayoutResponse, item: PrefetchedItem) {
        CvLog.d(tag) { "startPlayerEngineItem" }
        maybeDiscardSessionEventListenerWrapperForPlaybackType(response.assetType)
        // The result is stored in the field before loading, so later checks see the same choice
        // the engine was given.
        val csaiEnabled = isAdInsertionEnabled && isCSAIEnabled(sessionInjector, configuration, response.assetType.toCommon(), options)

        isCSAIEnabled = csaiEnabled
        try {
            val playerEngineItem = playerEngineItem
            // The listener is registered before loadParams and start, so engine callbacks from
            // loading reach this controller.
            playerEngineItem.addListener(this)
            playerEngineItem.loadParams(
                response,
                adBreaksForLoadingPlayerEngineItem,
                addonManager.expectedTimedID3Tags,
                csaiEnabled,
                item,
                options.manifestUrlTransformer,
            )
            // Captured before makeSessionOptions because the bookmark is one of its inputs.
            playoutResponseBookmarkMs = response.bookmark?.positionMS
            CvLog.d(tag) { "playoutResponseBookmarkMs $playoutResponseBookmarkMs" }
            val mediaSourceOptions = makeSessionOptions(
                playoutResponseBookmarkMs,
                options,
                getSSAIdBreaks(),
            )
            val autoPlay = mediaSourceOptions.autoPlay
            // An explicit override beats the autoPlay value from the options.
            mediaSourceOptions.autoPlay = overrideAutoPlay ?: autoPlay
            playerEngineItem.start(mediaSourceOptions)
        } catch (e: DrmError) {
            playbackDrmError(PlaybackDrmError(e.errorCode ?: ""))
            throw e
        } catch (e: Exception) {
            playbackError(PlayerError("IPE", "Failed to create player engine ${e.localizedMessage}", cause = e))
            throw e
        }
    }

    /**
     * Blocks the calling thread until the foreground read has finished.
     */
    private fun timelineCurrentPosition(): Int = threadScope.runInForegroundBlocking { currentPositionInMilliseconds.toInt() }

    private fun DisplayProperties.toErrorMessage() = "External display detected: $name $state $flags"

    /**
     * The screen stays awake only while media is active or about to play; paused, stopped and
     * finished let it sleep.
     */
    private fun PlayerState.toKeepScreenStatus(): Boolean = when (this) {
        PlayerState.REBUFFERING,
        PlayerState.PLAYING,
        PlayerState.SEEKING,
        PlayerState.LOADING,
        -> true
        PlayerState.PAUSED,
        PlayerState.STOPPED,
        PlayerState.FINISHED,
        -> false
    }

    /**
     * Each SSAIModified break is shifted by the total length of the SSAIModified breaks before it.
     * For breaks at 10000 (30000 long) and 60000 (20000 long), the results are 10000 and 90000.
     * Other break types pass through and add nothing to the offset.
     */
    private fun List<AdBreakData>.unnormaliseSSAIAdBreaksToContentTime(): List<AdBreakData> {
        var playoutOffset = 0L
        return map { adBreak ->
            when (adBreak) {
                is AdBreakData.SSAIModified -> adBreak.makeCopy(startTime = adBreak.startTime + playoutOffset).also {
                    playoutOffset += it.totalDuration
                }
                else -> adBreak
            }
        }
    }

    private fun updatePrecursorSessionState(state: PrecursorSessionState) {
        CvLog.d(tag) { "updatePrecursorSessionState: $state" }
        when (state) {
            // Precursor states with no matching case are ignored.
            PrecursorSessionState.AddonManagerInitStart -> machine.currentState.addonManagerInit()
            PrecursorSessionState.MakingPlayoutRequest -> machine.currentState.makingPlayoutRequest()
            PrecursorSessionState.ActivatingDrm -> machine.currentState.activatingDRM()
            PrecursorSessionState.FetchingAds -> machine.currentState.fetchingAds()
            // The device context is rebuilt only when a host activity exists.
            PrecursorSessionState.AnalyticsAddonsStarted -> hostActivity?.let {
                val deviceContext = sessionInjector.direct.instance<DeviceContextArgs, DeviceContext>(arg = DeviceContextArgs(it, configuration))
                addonManager.onUpdateDeviceContext(deviceContext)
            }
            else -> Unit
        }
    }

    private fun updateSessionListener(sessionEventListenerWrapper: SessionEventListener) {
        // All three holders are updated together so the machine, the content manager and this
        // class notify the same listener.
        this.sessionEventListenerWrapper = sessionEventListenerWrapper
        machine.setSessionListener(sessionEventListenerWrapper)
        sessionContentManager.setSessionEventListener(sessionEventListenerWrapper)
    }

    private fun List<AdBreakData>.warnAboutUnexpectedLivePrerollCasesIfAny() {
        // Mixes are accepted when no break is empty or only the last one is. For example [empty,
        // nonEmpty] gives index 0 and raises the warning, while [nonEmpty, empty] does not.
        val indexOfFirstEmpty = indexOfFirst { it.ads.isEmpty() }
        if (size > 1 && any { it.ads.isNotEmpty() }) {
            when {
                indexOfFirstEmpty == -1 -> {/* We already know it is supported */
                }
                indexOfFirstEmpty == size - 1 -> {/* We already know it is supported */
                }
                else -> {
                    addonManager.nativePlayerDidWarning(CommonPlayerWarning("Empty/non empty live pre-roll combo is not supported "))
                    CvLog.w(tag) { "Empty/non empty live pre-roll combo is not supported" }
                }
            }
        }
    }

    /**
     * The original error is kept as the cause. isFatal keeps its old value unless one is passed
     * in.
     */
    private fun PlayerError.withErrorCode(
        isFatal: Boolean? = null,
    ) = PlayerError(
        getFormattedErrorCode(errorCode, errorLastKnownPosition),
        message,
        isFatal ?: this.isFatal,
        extendedStatus,
        lastKnownPosition,
        this,
    )

    /**
     * Runs on the main thread whichever thread calls it.
     */
    fun adBreakAwareSeek(timeToSeekToMS: Long, allowLiveAdSeek: Boolean, adBreaks: List<AdBreakData>) {
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.seek(timeToSeekToMS, allowLiveAdSeek, adBreaks)
        }
    }

    override fun baseProducerReferenceTimeInitialised(baseProducerReferenceTimeMs: Long) {
        CvLog.d(tag) { "baseProducerReferenceTimeInitialised: $baseProducerReferenceTimeMs" }
        this.baseProducerReferenceTimeMs = baseProducerReferenceTimeMs
        // The CDN metalist service starts only for live content, and only when the None check on
        // the options' live actions configuration passes.
        if (LiveActionsConfiguration.None.isEnabled(options.liveActionsConfiguration) && isLive()) {
            initialiseCdnMetalistService()
        }
    }

    override fun disableSubtitles() {
        CvLog.i(tag) { "disableSubtitles" }
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.disableSubtitles()
        }
        // Cleared at once, even if the engine call is still queued, so a retry does not restore
        // the old subtitle.
        sessionRetryCache.selectedSubtitle = null
    }

    override fun droppedFrames(count: Int) {
        // The addon manager is told on the calling thread, while the listener is told on the main
        // thread.
        addonManager.onDroppedFrames(count)
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.droppedFramesChanged(count)
        }
    }

    /**
     * Ads are built by sessionAdManager, which is given the session's non-linear ad breaks.
     */
    override suspend fun getCSAIAdsFromScte35(adBreakSpliceInfo: Pair<*, *>, timelinePositionMilliseconds: Long, isLive: Boolean): List<AdBreakData>? = sessionAdManager.getCSAIAdsFromScte35(adBreakSpliceInfo, isLive, nonLinearAds)

    override val currentPosition: Long get() {
        CvLog.v(tag) { "getCurrentPosition" }
        // Must be read on the main thread, and the check raises an exception otherwise.
        checkMainThreadOrRaiseException()
        val currentPositionMs = currentPositionInMilliseconds
        CvLog.v(tag) { "getCurrentPosition: $currentPositionMs" }
        return currentPositionMs
    }

    /**
     * The window is inclusive on both ends. With 10000 of padding, a break at 60000 matches 50000
     * through 70000. An empty list always gives false.
     */
    fun isSeekAroundAdBreak(timelineMilliseconds: Long): Boolean {
        for (adBreak: AdBreakData in this.adBreaks) {
            val startTime = adBreak.startTime
            val startAdBreakTime = startTime - AD_BREAK_PADDING_IN_MS
            val endAdBreakTime = startTime + AD_BREAK_PADDING_IN_MS
            if (timelineMilliseconds in startAdBreakTime..endAdBreakTime) {
                return true
            }
        }
        return false
    }

    /**
     * A session counts as stopped only once the machine reaches a FinalState.
     */
    internal val isSessionStopped: Boolean get() = machine.currentState is FinalState

    internal fun listenForPrecursorResponses() {
        // Collection lasts until asyncCoroutineScope is cancelled. cancellable makes each emission
        // check for cancellation first.
        asyncCoroutineScope.launch {
            sessionPrecursor
                .subscribe()
                .cancellable()
                .collect { response -> updatePrecursorSessionState(response) }
        }
    }

    private companion object {
        private const val AD_BREAK_PADDING_IN_MS = 10_000L
    }
}
