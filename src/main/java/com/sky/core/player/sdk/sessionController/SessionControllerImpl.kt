/*
 * Assembles one playback session's controller from a Kodein injector, resolving collaborators
 * either eagerly while the constructor runs or lazily on first access. Its session precursor is
 * reused from the prefetching controller when one is given; otherwise a new one is built that
 * stops at ads. The precursor's content manager is then pointed at sessionEventListenerWrapper,
 * the listener that receives status events. The lazily built state machine gets that same listener
 * plus method references back into this controller for retry, failure, release, resume and stop.
 * Property initializers run in declaration order, so fields used by later initializers must stay
 * above them.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.PrefetchStageConfiguration
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PrefetchingControllerArgs
import com.sky.core.player.sdk.data.PrefetchingOptions
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlayerErrorChecker
import com.sky.core.player.sdk.liveactions.CdnMetalistService
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.prefetch.PrefetchingControllerInternal
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.sessionController.fsm.StateMachine
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManager
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.isMainThread
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityChecker
import android.app.Activity
import androidx.media3.common.C
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import kotlinx.coroutines.CompletableJob
import org.kodein.di.on
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.sdk.common.AdStateCode
import com.sky.core.player.sdk.common.areAdBreaksImminent
import com.sky.core.player.sdk.common.areAdBreaksRecent
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.exception.ErrorCodeBuilder
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.trackselection.VideoQualityCap.DrmCapabilityVideoQualityCap
import kotlin.jvm.functions.Function0
import kotlin.math.max
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.ads.filterNonEmpty
import com.sky.core.player.sdk.data.PinRequiredInfo
import com.sky.core.player.sdk.data.PinResponseCompletable
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.liveactions.CdnMetalistEvent
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.liveactions.toCommonPlayerError
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.util.CvsdkLivePrerollUtil
import com.sky.core.player.sdk.common.MaxVideoFormat
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.trackselection.MaximumVideoQuality
import com.sky.core.player.sdk.trackselection.VideoQualityListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.cancellable
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.data.DeviceContextArgs
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.sessionController.fsm.FinalState
import com.sky.core.player.sdk.sessionController.fsm.StateLivePrerollRecovery
import androidx.annotation.VisibleForTesting
import com.comcast.helio.subscription.MTManifestAd
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.util.Collections
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionInfo
import com.sky.core.player.sdk.data.toCommon
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import com.sky.core.player.sdk.playerEngine.playerBase.PlaybackErrorInducer
import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.playout.CommonStopReason
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.sdk.exception.PlayerWarning
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Implements the player-engine, buffering-timer and addon-manager listener interfaces so it can
 * register itself with those collaborators, and forwards every CvCueProvider call to the supplied
 * cvCueProvider.
 */
class SessionControllerImpl(
    internal var sessionItem: SessionItem,
    internal var options: SessionOptions,
    private val sessionMetadata: SessionMetadata,
    internal var sessionListener: SessionEventListener?,
    prefetchingController: PrefetchingControllerInternal?,
    advertEventListeners: List<Any>,
    internal val sessionInjector: DIAware,
    cvCueProvider: CvCueProvider,
    clearSession: () -> Unit
) : SessionControllerInternal, PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate, CvCueProvider by cvCueProvider {
    companion object {
        /**
         * Shared by all instances and atomic, so controllers built concurrently still get distinct
         * numbers; the first one is tagged "SessionController#1".
         */
        private val nextSessionControllerSeqNum = AtomicInteger(1)

        private const val AD_BREAK_PADDING_IN_MS = 10_000L
    }

    /**
     * The delegate resolves on first read, but its tag and argument are built from the constructor
     * values when the object is created.
     */
    private val sessionCapabilities: Capabilities by sessionInjector.instance(
        tag = "SESSION_CAPABILITIES",
        arg = SessionCapabilitiesArgs(sessionItem, options)
    )

    private val internetConnectivityChecker : InternetConnectivityChecker by sessionInjector.instance(
        arg = options.internetConnectivityCheckTimeOutInMilliSeconds
    )

    /**
     * Adding a new parentless Job replaces the injected scope's job, so cancelling this scope's
     * work leaves the injected scope's own job running.
     */
    private val asyncCoroutineScope: CoroutineScope =
        sessionInjector.direct.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") + SupervisorJob()

    /**
     * Must stay below asyncCoroutineScope, which is passed into the fallback precursor's
     * arguments.
     */
    val sessionPrecursor: SessionPrecursor = prefetchingController?.sessionPrecursor
        ?: sessionInjector.direct.instance<PrefetchingControllerArgs, SessionPrecursor>(
            arg = PrefetchingControllerArgs(
                sessionItem = sessionItem,
                prefetchingOptions = PrefetchingOptions(PrefetchStageConfiguration.STOP_AT_ADS),
                sessionOptions = options,
                sessionMetadata = sessionMetadata,
                asyncCoroutineScope = asyncCoroutineScope
            )
        )

    protected val tag = "SessionController#${nextSessionControllerSeqNum.getAndIncrement()}"

    private var adBreaks = emptyList<AdBreakData>()

    private var nonEmptyAdBreaks = emptyList<AdBreakData>()

    private var livePrerollAdBreaks = emptyList<AdBreakData>()

    var cdnEndPoints = emptyList<OVP.Cdn>()

    val adListeners = advertEventListeners.filterIsInstance<AdListener>().toMutableList()

    /**
     * Media3's TIME_UNSET sentinel marks that no producer reference time has been recorded yet.
     */
    private var baseProducerReferenceTimeMs = C.TIME_UNSET

    private val configuration = sessionInjector.direct.instance<Configuration>()

    // Only created when a positive buffering timeout is configured for the session.
    private val bufferingTimer: BufferingTimer? by lazy {
        val timeoutMs = options.bufferingLimitInMilliseconds ?: configuration.bufferingLimitInMilliseconds
        // takeIf is applied to this controller only as a gate: a timeout of 30000 builds a timer
        // with that argument, while 0 or less yields null, and the state machine then receives a
        // null timer.
        takeIf { timeoutMs > 0L }?.let {
            sessionInjector.direct.instance<Long, BufferingTimer>(arg = timeoutMs)
        }
    }

    /**
     * As a SupervisorJob, a failing child does not cancel its sibling jobs.
     */
    private val job = SupervisorJob()

    internal val bookmarkService: BookmarkService by sessionInjector.instance()

    private val videoStartupTimer: VideoStartupTimer by sessionInjector.instance()

    private val nonLinearAds = mutableListOf<NonLinearAdData>()

    val threadScope: ThreadScope = sessionInjector.direct.instance()

    private val checkMainThreadOrRaiseException: () -> Unit by sessionInjector.instance(
        tag = "MAIN_THREAD_CHECK"
    )

    private val playheadTriggerController: PlayheadTriggerController by sessionInjector.instance()

    private val cvCueTriggerController: CvCueTriggerController by sessionInjector.instance()

    /**
     * Starts as SeekableTimeRange(0) until a real range is assigned.
     */
    private var currentSeekableTimeRange: SeekableTimeRange = SeekableTimeRange(0)

    private val clock: Clock by sessionInjector.instance()

    internal val sessionRetryCache = SessionRetryCache()

    private val playerErrorChecker by sessionInjector.instance<PlayerErrorChecker>()

    private val cdnCapInstructionsService: CdnCapInstructionsService
            by sessionInjector.instance()

    private val cdnMetalistService: CdnMetalistService
            by sessionInjector.instance()

    // With a delayed live preroll, status changes go through a delaying controller that also listens to adverts.
    var sessionEventListenerWrapper: SessionEventListener? = if (options.livePrerollEnabled && options.livePrerollBufferingEventDelayMs > 0) {
        // A null sessionListener is replaced with an empty listener, so the delaying controller
        // always has a non-null target. Registering it in adListeners also feeds it advert events,
        // which relies on adListeners being initialized above.
        sessionInjector.direct.instance<DelayedStatusChangedControllerArgs, DelayedStatusChangedController>(
            arg = DelayedStatusChangedControllerArgs(sessionListener ?: object : SessionEventListener {}, options, threadScope)
        ).also { adListeners.add(it) }
    } else {
        sessionListener
    }

    /**
     * Overwrites whatever listener the precursor's content manager held, so events from a reused
     * prefetch session go to this controller's listener.
     */
    private val sessionContentManager =
        sessionPrecursor.sessionContentManager.apply {
            sessionEventListenerWrapper?.let { setSessionEventListener(it) }
        }

    /**
     * Lazy construction defers getAddonManager and the bufferingTimer lookup until the machine is
     * first used. The unnamed arguments are method references and depend on StateMachine's
     * parameter order.
     */
    private val machine by lazy {
        StateMachine(
            sessionListener = sessionEventListenerWrapper,
            threadScope = threadScope,
            bufferingTimer = bufferingTimer,
            bufferingTimerListener = this,
            this::setMidStreamBookmark,
            addonManager = addonManager,
            vstTimer = videoStartupTimer,
            clearSessionLambda = clearSession,
            this::setEndOfStreamBookmark,
            this::timelineCurrentPosition,
            this::bufferingAfterRetry,
            this::attemptLivePrerollRecovery,
            this::initializeCoordinatedCapInstructions
        )
    }

    private val videoView: VideoPlayerView
            by sessionInjector.instance()

    /**
     * Resolves to null when the injector has no Activity binding.
     */
    private val hostActivity: Activity?
            by sessionInjector.instanceOrNull()

    /**
     * Unlike the delegated properties, these two are resolved eagerly, so getAddonManager is
     * already called while the constructor runs.
     */
    private val videoQualityCapSelector : VideoQualityCapSelector = sessionInjector.direct.instance(arg = options)

    private val videoQualityCapAnalyticsManager : VideoQualityCapAnalyticsManager = sessionInjector.direct.instance(arg = addonManager)

    /**
     * True for any advertising strategy override other than None.
     */
    private val isAdInsertionEnabled = options.advertisingStrategyOverride != AdvertisingStrategy.None

    private var overrideAutoPlay: Boolean? = null

    private var inAdBreak = false

    private var ssaiReleased = false

    private var selectedTextTrackHasBeenSet = false

    private var seekingTo: Long? = null

    internal var seekStart: Long? = null

    private var lastRetryAttempt = 0L

    private var playerEngineItemOrNull: PlayerEngineItem? = null

    private var playoutResponseBookmarkMs: Long? = null

    private var hasLivePreroll = false

    private var ovpCapabilities: OVP.Capabilities? = null

    private var selectedAudioTrack: AudioTrackMetaData? = null

    private var playingAudioTrack: AudioTrackMetaData? = null

    private var selectedTextTrack: TextTrackMetaData? = null

    /**
     * This flag starts as false for each session.
     */
    private var handledManifestAdsEvent: Boolean = false

    /**
     * True only when all three hold: options ask for manifest-derived ad info, sessionPrecursor
     * has no prefetched item for the current sessionItem, and the source is MANIFEST.
     */
    private fun adsDerivedFromManifestAndIsNotPrefetch(source: SSAIAdBreakSource): Boolean =
        options.deriveAdInfoFromManifest &&
            sessionPrecursor.getPrefetchedItemOrNull(sessionItem) == null &&
            source == SSAIAdBreakSource.MANIFEST

    private fun applyDrmCapIfNeeded(useSoftwareDrmCap: Boolean) {
        // When no software cap is forced, the hardware level is mapped, and Software is used if
        // the mapping gives null, so a level is always chosen.
        val drmSecurityLevel: DrmCapabilityVideoQualityCap.DrmSecurityLevel? = when (useSoftwareDrmCap) {
            true -> DrmCapabilityVideoQualityCap.DrmSecurityLevel.Software
            else -> DrmCapabilityVideoQualityCap.DrmSecurityLevel.fromHwValue(sessionCapabilities.hardware.hardwareDrmSecurityLevel)
                ?: DrmCapabilityVideoQualityCap.DrmSecurityLevel.Software
        }
        // Lazy, so the hardware HDCP level is read only when a cap that sets minHdcpVersion is
        // checked.
        val maxHdcpVersion by lazy {
            DrmCapabilityVideoQualityCap.HdcpVersion.fromHdcpLevel(sessionCapabilities.hardware.hardwareMaxHDCPLevel)
        }
        // The first cap in configuration order wins. A cap matches when its security level is
        // equal and it either sets no HDCP minimum or the device's known maximum HDCP is at least
        // that minimum. An unknown device HDCP level rules out every cap that sets a minimum.
        val matchingCap = configuration.drmCapabilityVideoCaps.find {
            it.drmSecurityLevel == drmSecurityLevel && when (it.minHdcpVersion) {
                null -> true
                else -> maxHdcpVersion != null && maxHdcpVersion!! >= it.minHdcpVersion!!
            }
        }
        // Null is passed when no cap matches.
        setVideoQualityCap(
            matchingCap?.let { InternalQualityCap.fromPublicCap(matchingCap) },
            CapOrigin.DrmSecurityLevel
        )
    }

    private fun attemptLivePrerollRecovery() {
        // Reading playerEngineItem here creates and caches the item if none exists yet.
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.attemptLivePrerollRecovery()
        }
    }

    private fun bufferingAfterRetry() {
        sessionRetryCache.applyVolume(threadScope, this)
    }

    private fun calcNonLiveEdgeSleRetryPosition(position: Long): Long {
        // Example: seekable start 30000 and adjustment 10000 give 20000, so position 50000 becomes
        // 30000. A negative difference counts as 0, and the result never drops below 1.
        val liveSubduingTimeMs = currentSeekableTimeRange.start - playerEngineItem.getLiveSeekableStartAdjustment()
        return max(1L, position - max(0L, liveSubduingTimeMs))
    }

    private fun calcSleRetryPosition(position: Long): Long =
        when ((currentSeekableTimeRange.end - position) <= options.liveEdgeToleranceMilliseconds) {
            true -> 0L
            false -> calcNonLiveEdgeSleRetryPosition(position)
        }

    private fun catchConnectivityError(error: SessionError) {
        // The check runs on asyncCoroutineScope and the report is switched to the main dispatcher,
        // so reportConnectivityError always runs on the main dispatcher.
        asyncCoroutineScope.launch {
            val isConnected = internetConnectivityChecker.isConnected()
            withContext(threadScope.mainCoroutineDispatcher) {
                if (isConnected) machine.currentState.playerErrored(error) else reportNoConnectivityError(error)
            }
        }
    }

    private fun changeStateToError(error: PlayerError) {
        // External-display errors go to a separate state machine event; every other error goes to
        // playerErrored on the current state.
        if (isExternalDisplayError(error)) {
            machine.currentState.playerExternalDisplayPresent(error)
        } else {
            machine.currentState.playerErrored(error)
        }
    }

    private fun clearPlayerEngineItem() {
        // The listener is removed before clear(), so this controller is no longer registered while
        // the item is cleared.
        threadScope.postInMainThreadIfNeeded {
            // Reset playerEngineItem -- this will tear down all the things
            playerEngineItem.apply {
                removeListener(this@SessionControllerImpl)
                clear()
            }
        }
    }

    private fun computeEndOfStreamBookmark(
        currentPosition: Long,
        duration: Long,
        currentSeekableTimeRangeEnd: Long?
    ): Long = when (currentPosition >= duration || currentSeekableTimeRangeEnd?.let { it > 0 && currentPosition >= it } == true) {
        true -> 0L
        false -> currentPosition
    }

    // Copies each ad's status from the ad break in adStatuses with the same identifier.
    private fun copyStatusFrom(adBreaksToCopy: List<AdBreakData>, adStatuses: Collection<AdBreakData>) {
        // Ads are changed in place. Breaks or ads with no matching identifier keep their status,
        // and when identifiers repeat, the first match is used.
        adBreaksToCopy.forEach { adBreakToCopy ->
            adStatuses.firstOrNull { statusBreak -> adBreakToCopy.identifier == statusBreak.identifier }?.let { matchingAdBreak ->
                adBreakToCopy.ads.forEach { ad ->
                    matchingAdBreak.ads.find { status -> ad.identifier == status.identifier }?.apply {
                        ad.status = this.status
                    }
                }
            }
        }
    }

    /**
     * The item is built by the injector from the current videoView, sessionCapabilities,
     * configuration and asset type, with null as the last argument.
     */
    private fun createItemInternal(): PlayerEngineItemInternal =
        sessionInjector.direct.instance<PlayerEngineItemArgs, PlayerEngineItemInternal>(
            arg = PlayerEngineItemArgs(videoView, sessionCapabilities, configuration, sessionItem.assetType, null)
        )

    private fun externalDisplayDetected(displayProperties: DisplayProperties?) {
        // Logging and notifying addonManager happen only when properties are present. The playback
        // error is raised in both cases.
        displayProperties?.also {
            CvLog.e(tag) { displayProperties.toErrorMessage() }
            addonManager.onExternalDisplayDetectedError(it)
        }
        playbackError(PlayerError("EDD", "External display detected"))
    }

    private fun forEachAdListener(function: (AdListener) -> Unit) {
        // Locking the list keeps iteration from overlapping other accesses that hold the same
        // lock.
        synchronized(adListeners) {
            adListeners.forEach { function(it) }
        }
    }

    /**
     * Priority order: live preroll breaks when present, then the CSAI breaks when CSAI is on,
     * otherwise the SSAI breaks.
     */
    private fun getAdBreaksForLoadingPlayerEngineItem(): List<AdBreakData> = when {
        livePrerollAdBreaks.isNotEmpty() -> livePrerollAdBreaks
        isCSAIEnabled -> adBreaks
        else -> ssaiAdBreaks
    }

    /**
     * Read from sessionPrecursor on every access rather than stored.
     */
    private val addonManager: AddonManager
        get() = sessionPrecursor.addonManager

    private val assetMetadata: AssetMetadata?
        get() = sessionMetadata.assetMetadata

    private fun getFormattedErrorCode(baseErrorCode: String, contentPositionInMilliseconds: Long? = null): String =
        ErrorCodeBuilder(baseErrorCode)
            .withAdState(
                when {
                    // Checked in order: inside a break, then a break within preAdBreakThreshold
                    // ahead, then one within postAdBreakThreshold behind, otherwise main content.
                    inAdBreak -> AdStateCode.Advert
                    adBreaks.areAdBreaksImminent(
                        contentPositionInMilliseconds,
                        preAdBreakThreshold
                    ) -> AdStateCode.PreAdBreak

                    adBreaks.areAdBreaksRecent(
                        contentPositionInMilliseconds,
                        postAdBreakThreshold
                    ) -> AdStateCode.PostAdBreak

                    else -> AdStateCode.MainContent
                }
            )
            .withMachineState(
                machine.currentState
            )
            .withSessionStateCode(
                machine.sessionStateCode
            )
            .withVsf(machine.isRetrying || !machine.enteredPlayingState)
            .build()

    /**
     * Returns a lambda that reads the position each time it is called, giving null for live
     * playback types.
     */
    private fun getHeartbeatPositionCallback(type: PlaybackType?): () -> Long? = {
        if (PlaybackType.isLive(type)) null else currentPositionInMilliseconds
    }

    /**
     * Looks for a break with the same startTime in the list for the current live-preroll state,
     * and returns the receiver itself when none matches.
     */
    private fun AdBreakData.getMatchingAdBreakFromPrivateState(): AdBreakData =
        (if (hasLivePreroll) livePrerollAdBreaks else adBreaks).let { adBreaksForCurrentLiveState ->
            adBreaksForCurrentLiveState.firstOrNull { adBreaksForCurrentLiveState -> adBreaksForCurrentLiveState.startTime == this.startTime }
                ?: this
        }

    /**
     * Created on first access and cached. The cache field is set before
     * initialiseVideoQualityCapSelector runs, so any access to playerEngineItem during that call
     * gets the same item instead of creating a second one.
     */
    private val playerEngineItem: PlayerEngineItem
        get() = playerEngineItemOrNull ?: createItemInternal().also {
            playerEngineItemOrNull = it
            initialiseVideoQualityCapSelector()
        }

    /**
     * 6000 ms for live asset types and 1000 ms otherwise; used by getFormattedErrorCode.
     */
    private val postAdBreakThreshold: Long
        get() = if (PlaybackType.isLive(sessionItem.assetType)) 6000L else 1000L

    private val preAdBreakThreshold: Long
        get() = if (PlaybackType.isLive(sessionItem.assetType)) 6000L else 1000L

    /**
     * Reading this creates the player engine item if none exists yet.
     */
    private val currentPositionInMilliseconds: Long
        get() = playerEngineItem.getCurrentPositionInMilliseconds()

    /**
     * When true, adBreaks are used to load the item if there are no live preroll breaks.
     */
    private var isCSAIEnabled = false

    /**
     * Live assets always use the SLE retry calculation. Otherwise, with retryFromRange and a range
     * of (8000, 9000), position 5000 gives 8000, and with a null range it gives 6000. Without
     * retryFromRange the position is returned unchanged.
     */
    private fun getRetryStartPosition(position: Long, retryFromRange: Boolean, range: Pair<Long, Long>?): Long {
        if (PlaybackType.isLive(sessionItem.assetType)) {
            return calcSleRetryPosition(position)
        }
        if (retryFromRange) {
            // Without a range, retry just past the failed position
            return range?.first ?: (position + 1000L)
        }
        return position
    }

    /**
     * Recomputed on every read, so it always reflects the current CSAI flag and nonEmptyAdBreaks.
     */
    private val ssaiAdBreaks: List<AdBreakData>
        get() = getSSAIdBreaks(isCSAIEnabled, nonEmptyAdBreaks, false)

    /**
     * Read from the precursor each time rather than cached here.
     */
    private val sessionAdManager: SessionAdManager
        get() = sessionPrecursor.sessionAdManager

    private fun handleAdBreakDataReceived(holder: AdBreakDataHolder, source: SSAIAdBreakSource) {
        CvLog.d(tag) { "onAdBreakDataReceived | source: $source | adBreaks: ${holder.adBreaks}" }

        // A non-linear ad whose identifier is already in the list is skipped, so repeated updates
        // do not add duplicates.
        holder.nonLinearAds.filterIsInstance<NonLinearAdData>().forEach {
            if (nonLinearAds.firstOrNull { data -> data.identifier == it.identifier } == null) {
                nonLinearAds += it
            }
        }

        // An empty list is ignored unless it came from the manifest, so only a manifest update can
        // replace the stored breaks with an empty list.
        holder.adBreaks.takeIf { it.isNotEmpty() || source == SSAIAdBreakSource.MANIFEST }?.let { adBreaks ->
            // Invoked at the end of whichever branch below applies.
            val notifyAdBreaksReceived = {
                addonManager.onAdBreakDataReceived(adBreaks)

                maybeDiscardSessionEventListenerWrapper()

                val adBreaksForListeners = when {
                    // For live assets, listeners get the non-empty breaks converted back to
                    // content time, while the addon manager gets the received list as is.
                    PlaybackType.isLive(sessionItem.assetType) -> nonEmptyAdBreaks.unnormaliseSSAIAdBreaksToContentTime()

                    else -> nonEmptyAdBreaks
                }
                threadScope.postInMainThreadIfNeeded(true) {
                    forEachAdListener { it.onAdBreakDataReceived(adBreaksForListeners) }
                }
            }
            // Runs before this.adBreaks is replaced, so the previous list is still available as
            // the second argument.
            copyStatusFrom(adBreaks, this.adBreaks)

            when {
                // Checked before ssaiReleased, so live preroll data is handled even after release.
                // This branch leaves adBreaks and nonEmptyAdBreaks untouched, so listeners receive
                // the stored lists as they were.
                CvsdkLivePrerollUtil.isLivePreroll(adBreaks, sessionItem.assetType) && machine.enteredPlayingState.not() -> {
                    CvLog.d(tag) { "onAdBreakDataReceived | setting up for live preroll | ssaiReleased: $ssaiReleased" }

                    hasLivePreroll = true
                    livePrerollAdBreaks = adBreaks
                    adBreaks.warnAboutUnexpectedLivePrerollCasesIfAny()
                    notifyAdBreaksReceived()
                }

                // If neither branch applies, nothing is stored and no one is notified.
                ssaiReleased.not() -> {
                    this.adBreaks = adBreaks
                    // The flag passed is true for non-live assets and false for live ones.
                    this.nonEmptyAdBreaks = this.adBreaks.filterNonEmpty(PlaybackType.isLive(sessionItem.assetType).not())

                    // The engine item receives SSAI break data only for live assets when CSAI is
                    // off.
                    if (PlaybackType.isLive(sessionItem.assetType) && isCSAIEnabled.not()) {
                        playerEngineItem.onLiveSsaiAdBreakDataReceived(nonEmptyAdBreaks)
                    }

                    // Runs before the notification so that any manifest sanitising happens before
                    // listeners are called.
                    handleManifestAdsIfNeeded(source)
                    notifyAdBreaksReceived()
                }
            }
        }
    }

    private fun handleAdBreakEnded(adBreak: AdBreakData) {
        CvLog.d(tag) { "onAdBreakEnded" }

        // The stored copy is used for every notification below, not the instance passed in.
        val matchingAdBreak = adBreak.getMatchingAdBreakFromPrivateState()

        // Listeners hear of the end only if the break has ads; the addon manager and engine item
        // are always told.
        matchingAdBreak.takeIf { it.ads.isNotEmpty() }?.also { endedAdBreak ->
            threadScope.postInMainThreadIfNeeded {
                forEachAdListener { it.onAdBreakEnded(endedAdBreak) }
            }
        }

        inAdBreak = false

        addonManager.onAdBreakEnded(matchingAdBreak)

        playerEngineItem.onAdBreakEnded(matchingAdBreak)

        when {
            // A skip trigger is added only when watched breaks are to be skipped and the factory
            // returns one.
            shouldSkipWatchedAdBreaks() -> {
                PlayheadTriggerFactory.getSkipAdPlayheadTrigger(
                    playerEngineItem,
                    matchingAdBreak
                )?.let { playheadTriggerController.add(it) }
            }
        }
        // Called on the current thread, not posted to the main thread like the other listener
        // calls.
        forEachAdListener { it.onAdBreakDataUpdated(nonEmptyAdBreaks) }
    }

    private fun handleAdBreakStarted(adBreak: AdBreakData) {
        CvLog.d(tag) { "onAdBreakStarted" }

        when {
            // During a backwards seek the start is dropped completely, and inAdBreak is left
            // unchanged.
            isSeekingBackwards() -> {
                CvLog.w(tag) { "onAdBreakStarted | ignored while seeking backwards" }
            }
            else -> {
                // Breaks without ads reach no listener, but the flag, addon manager and engine
                // item are still updated.
                adBreak.takeIf { it.ads.isNotEmpty() }?.also { startedAdBreak ->
                    threadScope.postInMainThreadIfNeeded {
                        forEachAdListener { it.onAdBreakStarted(startedAdBreak) }
                    }
                }

                inAdBreak = true

                addonManager.onAdBreakStarted(adBreak)

                playerEngineItem.onAdBreakStarted(adBreak)
            }
        }
    }

    private fun handleAdEnded(adData: AdData, adBreak: AdBreakData) {
        CvLog.d(tag) { "onAdEnded" }

        configuration.adBreakPolicyConfiguration

        // Listeners and the addon manager both receive the stored copy of the break.
        val privateAdBreak = adBreak.getMatchingAdBreakFromPrivateState()

        threadScope.postInMainThreadIfNeeded {
            forEachAdListener { it.onAdEnded(adData, privateAdBreak) }
        }

        addonManager.onAdEnded(adData, privateAdBreak)
    }

    private fun handleAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        CvLog.d(tag) { "onAdError" }

        threadScope.postInMainThreadIfNeeded {
            // This lookup runs when the posted block executes, separately from the one for the
            // addon manager.
            forEachAdListener { it.onAdError(error, adData, adBreak.getMatchingAdBreakFromPrivateState()) }
        }

        addonManager.onAdError(
            error,
            adData,
            adBreak.getMatchingAdBreakFromPrivateState()
        )
    }

    /**
     * Unlike the other ad handlers, this passes the break as received without matching it to the
     * stored state.
     */
    private fun handleAdPositionUpdate(positionMs: Long, durationMs: Long, adData: AdData, adBreak: AdBreakData) {
        threadScope.postInMainThreadIfNeeded {
            forEachAdListener {
                it.onAdPositionUpdate(positionMs, durationMs, adData, adBreak)
            }
        }

        addonManager.onAdPositionUpdate(
            positionMs,
            durationMs,
            adData,
            adBreak
        )
    }

    private fun handleAdStarted(adData: AdData, adBreak: AdBreakData) {
        CvLog.d(tag) { "onAdStarted | $adData" }

        when {
            // Ads starting during a backwards seek are not reported to listeners or the addon
            // manager.
            isSeekingBackwards() -> CvLog.w(tag) { "onAdStarted | ignored while seeking backwards" }
            else -> {
                val matchingAdBreak = adBreak.getMatchingAdBreakFromPrivateState()

                threadScope.postInMainThreadIfNeeded {
                    forEachAdListener { it.onAdStarted(adData, matchingAdBreak) }
                }

                addonManager.onAdStarted(adData, matchingAdBreak)
            }
        }
    }

    private fun handleErrorResponse(response: PrecursorSessionResponse.Error) {
        // Casts are written out because response.error is read through another object's property.
        when (response.error) {
            is OvpException -> {
                ovpErrorOccurred(response.error as OvpException)
            }

            is PlayerError -> {
                CvLog.e(tag) { "Session response failed with a player error: ${response.error}" }
                playbackError(
                    error = response.error as PlayerError
                )
            }

            else -> {
                CvLog.e(tag) { "Session response failed with an unexpected error: ${response.error}" }
                // A null message falls back to a fixed text, and the original error is kept as the
                // cause.
                val message = response.error.message ?: "Unknown OVP error occurred"

                playbackError(PlayerError("OEC", message, cause = response.error))
            }
        }
    }

    private fun handleManifestAdsIfNeeded(source: SSAIAdBreakSource) {
        CvLog.d(tag) { "handleManifestAdsIfNeeded | source: $source" }

        when {
            // Sanitising runs only for manifest-derived ads that are not prefetched.
            adsDerivedFromManifestAndIsNotPrefetch(source) -> {
                sanitiseManifestAdsBreaks()
            }

            else -> {
                CvLog.d(tag) { "handleManifestAdsIfNeeded | nothing to sanitise" }
            }
        }
    }

    internal fun handleMetalistServiceEvent(event: CdnMetalistEvent) {
        when (event) {
            is CdnMetalistEvent.Success -> {
                CvLog.d(tag) { "Metalist service event received: $event" }

                // Every live event in a successful response is registered as a cue.
                event.liveEvents.forEach { registerCue(it) }
                // The cap instructions set video quality only when the CDN bitrate cap option is
                // off and the None live actions configuration reports itself enabled for the
                // session's configuration.
                if (options.enableCdnBitrateCap.not() && with(LiveActionsConfiguration.None) { options.liveActionsConfiguration.isEnabled() }) {
                    @Suppress("UNCHECKED_CAST") setVideoQualityFromCapInstructions(event.capInstructions as Map<String, Long>)
                }
            }
            is CdnMetalistEvent.Error -> {
                CvLog.e(tag) { "Metalist service error: $event" }
                // A metalist failure is reported to the addon manager only and does not stop
                // playback.
                addonManager.nativePlayerDidError(event.error.toCommonPlayerError())
            }
        }
    }

    private fun handlePinRequired(response: PrecursorSessionResponse.WaitingForPin) {
        // The state moves to waiting for input before the listener is posted, so it holds by the
        // time the PIN prompt appears.
        machine.currentState.waitingForUserInput()

        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.onPinRequired(
                sessionItem,
                PinRequiredInfo(response.error.reason, response.pinAttempts),
                PinResponseCompletable(
                    { pin -> onPinSet(pin, false) },
                    { onPinCancelled() },
                    { error -> playbackError(error) }
                )
            )
        }
    }

    /**
     * Responses arriving after the session has stopped are logged and dropped, so nothing is
     * forwarded or started for a finished session.
     */
    private fun handlePrecursorResponse(response: PrecursorSessionResponse) {
        CvLog.d(tag, null) { "Precursor response received: $response" }
        if (isSessionStopped) {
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
                    cdnCapInstructionsService.setCurrentCdnUrl(cdn.url)
                }
                handleAdBreakDataReceived(response.adBreakDataHolder, SSAIAdBreakSource.MEDIA_TAILOR_TRACKING)
                onPlayoutResponse(response.playoutResponse)
                // Set after playout processing; a null start position resets the position to 0.
                machine.apply { lastKnownPlaybackPosition = options.startPositionInMilliseconds ?: 0L }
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
                machine.sessionStateCode = response.code
            }

            else -> {}
        }
    }

    /**
     * Initialises the Player Engine Item
     */
    private fun initPlayerEngineItem(response: PlayoutResponse, prefetchedItem: PrefetchedItem?) {
        CvLog.d(tag, null) { "InitPlayerEngineItem" }

        // The stop check runs inside the foreground block, so a stop between scheduling and
        // running skips the engine start.
        threadScope.runInForeground {
            if (isSessionStopped) {
                return@runInForeground
            }
            // The state moves to initializing before the engine item is started.
            machine.currentState.playerInitializing()
            startPlayerEngineItem(response, prefetchedItem)
        }
    }

    /**
     * If initialisation returns false, the method returns early and no metalist events are
     * collected for this session.
     */
    private fun initialiseCdnMetalistService() {
        val providerVariantId = (sessionItem as? OvpSessionItem)?.providerVariantId
        if (!cdnMetalistService.initialise(
                providerVariantId.orEmpty(),
                this.cdnEndPoints,
                this.baseProducerReferenceTimeMs,
                this.isLive(),
                options.liveActionsConfiguration,
            )) {
            CvLog.e(tag, null) { "CdnMetalistService failed to init (providerVariantId=$providerVariantId, $options)" }
            return
        }

        // Collected on a supervisor-backed scope, so a failure here does not cancel other children
        // of the scope; collection stops once the scope is cancelled.
        asyncCoroutineScope.launch {
            cdnMetalistService.listenForMetalistEvents()
                .collect(MetalistEventCollector(this@SessionControllerImpl))
        }
    }

    private fun initialiseVideoQualityCapSelector() {
        // Each applied cap is passed to the engine as bits per second and a resolution pair (a cap
        // of a height alone leaves the width unlimited), along with whether to clear the buffer.
        videoQualityCapSelector.init(object : VideoQualityListener {
            override fun onCapApplied(quality: MaximumVideoQuality?, new: MaximumVideoQuality) {
                playerEngineItemOrNull?.setMaximumVideoQuality(
                    new.maxBitrate?.second?.bitsPerSecond,
                    new.maxResolution?.second?.toPair()?.let { (width, height) -> (width ?: Int.MAX_VALUE) to height },
                    new.clearBuffer,
                )

                // Analytics for applied caps are skipped while the state machine is retrying;
                // requested caps are always reported.
                if (!machine.isRetrying) {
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
            cdnCapInstructionsService.startPoll(cdnEndPoints) { data ->
                CvLog.d(tag, null) {
                    "CDN Coordinated Cap: ${if (data?.capInstructions == null) "Error" else "Success"}"
                }
                @Suppress("UNCHECKED_CAST") setVideoQualityFromCapInstructions(data?.capInstructions as Map<String, Long>?)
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
            val isDelayingStatus = controller?.isDelaying() == true
            val shouldRemoveWrapper =
                livePrerollAdBreaks.isEmpty()
                        && !isDelayingStatus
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
        retryFromRange: Boolean,
        seekableTimeRange: Pair<Long, Long>?,
    ): SessionOptions {
        // Update start position
        val newStartPosition = getRetryStartPosition(
            lastKnownPlaybackPosition,
            retryFromRange,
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
            forceSelectH264 = shouldRetryOnH265DecoderError,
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
                addonManager.onBookmarkSet(positionMs)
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

        addonManager.playbackCurrentTimeChanged(positionNanos, adjustedPositionNanos)
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackCurrentTimeChanged(finalPositionNanos)
        }

        // Any time update ends seek tracking, so isSeekingBackwards returns false until both
        // markers are set again.
        seekStart = null
        seekingTo = null

        // Stores the same value that was sent to the listener.
        machine.lastKnownPlaybackPosition = finalPositionNanos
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

        addonManager.playbackDurationChanged(finalSeekableTimeRange.duration())
        addonManager.playbackSeekableRangeChanged(
            LongRange(adjustedSeekableTimeRange.start, adjustedSeekableTimeRange.end)
        )
    }

    /**
     * Holds the controller weakly so the collector does not keep it alive; once it is collected,
     * incoming events are dropped.
     */
    private class MetalistEventCollector(
        controller: SessionControllerImpl,
    ) : FlowCollector<CdnMetalistEvent> {

        private val controllerRef = WeakReference(controller)

        // The metalist service emits CdnMetalistEvent (another piece handed CdnDataEvent values to
        // the machine's state); each event goes to the controller's handler.
        override suspend fun emit(value: CdnMetalistEvent) {
            controllerRef.get()?.handleMetalistServiceEvent(value)
        }
    }

    /** @suppress */
    private fun onOverridePin() {
        (sessionItem as OvpSessionItem).let { previousVodItem ->
            sessionItem = previousVodItem.copy(
                pin = null,
            )
        }
        // sessionItem must be an OvpSessionItem, or the cast above throws. The pin is cleared
        // first, so the new request is made with no pin, and the state moves to making a playout
        // request before the async call starts.
        machine.currentState.makingPlayoutRequest()
        asyncCoroutineScope.launch {
            sessionPrecursor.requestPrecursorResponse(
                sessionItem = sessionItem!!,
                ovpRequestParams = OVPRequestParams(
                    pinAttempts = machine.pinAttempts,
                    journeyContext = resolveJourneyContext(),
                    penalizedCdnName = sessionRetryCache.currentCdn,
                ),
            )
        }
    }

    /** @suppress */
    private fun onPinCancelled() {
        // Cancelling the PIN prompt ends the whole session instead of retrying the request.
        stop()
    }

    /** @suppress */
    private fun onPinSet(pin: String, isPinOverride: Boolean) {
        (sessionItem as OvpSessionItem).let { previousVodItem ->
            sessionItem = previousVodItem.copy(
                pin = pin,
                isPinOverride = isPinOverride,
            )
        }
        // Same flow as onOverridePin, but the new pin and the override flag are stored on the
        // copied item before the request is sent.
        machine.currentState.makingPlayoutRequest()
        asyncCoroutineScope.launch {
            sessionPrecursor.requestPrecursorResponse(
                sessionItem = sessionItem!!,
                ovpRequestParams = OVPRequestParams(
                    pinAttempts = machine.pinAttempts,
                    journeyContext = resolveJourneyContext(),
                    penalizedCdnName = sessionRetryCache.currentCdn
                )
            )
        }
    }

    private fun ovpErrorOccurred(exception: OvpException) {
        // The error code is formatted before any handling, so both branches below see the
        // app-level code.
        val appDomainException = exception.copy(statusCode = getFormattedErrorCode(exception.getErrorCode()))
        // If connectivity errors are caught, they go to catchConnectivityError. Otherwise the
        // state machine moves straight to the error state.
        if (options.catchInternetConnectivityErrors) {
            catchConnectivityError(appDomainException)
        } else {
            machine.currentState.playerErrored(appDomainException)
        }
    }

    private fun processNonLinearAd() {
        // Does nothing when ad insertion is off or while a linear ad break is playing.
        if (!isAdInsertionEnabled || inAdBreak) return
        val nonLinearAd = nonLinearAds.firstOrNull { it.status == AdStatus.Unwatched } ?: return

        threadScope.postInMainThreadIfNeeded {
            // A variants callback is attached only when the ad has variants; otherwise it is null.
            // Every callback gets this controller as its delegate.
            sessionEventListenerWrapper?.onShowNonLinearAd(
                NonLinearAdEvent(
                    adPlayback = NonLinearAdCallback(adData = nonLinearAd, delegate = this),
                    variantPlayback = if (nonLinearAd.variants.isNotEmpty())
                        NonLinearAdVariantsCallback(this, nonLinearAd) else null,
                    completion = NonLinearAdCompletionCallback(this, nonLinearAd)
                )
            )
        }
    }

    /** @suppress */
    private fun reportErrorAndClearSession(playerError: PlayerError) {
        val error = playerError.withErrorCode()
        // The connectivity check comes first, so an error it can handle never reaches the fatal or
        // non-fatal branches.
        if (internetConnectivityChecker.canHandleInternetCheck(playerError)) {
            catchConnectivityError(playerError)
        } else if (playerError.isFatal) {
            changeStateToError(error)
        } else {
            reportNonFatalError(error)
        }
    }

    /** @suppress */
    private fun reportNoConnectivityError(exception: SessionError) {
        when (exception) {
            is OvpException -> {
                reportNonFatalError(
                    PlayerError(
                        code = "OEC",
                        message = exception.message ?: "Unknown OVP error occurred",
                        cause = exception
                    )
                )
            }
            else -> {
                reportNonFatalError(exception)
            }
        }
        // Whatever was reported above, the session always ends in a fatal NIC error.
        changeStateToError(
            PlayerError("NIC", "No internet connectivity", true)
        )
    }

    private fun reportNonFatalError(playerError: SessionError) {
        // Addons are told about the error before the session listener.
        machine.addonManagerNativePlayerDidError(playerError)
        machine.notifyErrorToSessionListener(playerError)
    }

    /** @suppress */
    private fun resolveJourneyContext(): JourneyContext? {
        return when {
            // A retry after the session has once reached playing uses VPF_RETRY and ignores the
            // item's own journeyContext. Items that are not OVP items get null.
            machine.enteredPlayingState && machine.isRetrying -> JourneyContext.VPF_RETRY
            sessionItem is OvpSessionItem -> (sessionItem as OvpSessionItem).journeyContext
            else -> null
        }
    }

    private fun retrySession(appDomainException: PlayerError) {
        threadScope.postInMainThreadIfNeeded {
            // The playhead and any pending seek are read before the engine item is cleared, since
            // after clearing they can no longer be read.
            val timeToResumeMs = currentPosition
            machine.lastKnownPlaybackPosition = timeToResumeMs
            // Captured so that the rebuilt options can take into account whether playback was
            // inside an ad break.
            val wasInAdBreakPrior = inAdBreak
            val seekQueueItem = (playerEngineItemOrNull as? PlayerEngineItemInternal)
                ?.let { internal -> internal.nextSeekQueueItem() }
            val exceptionWithErrorCode = appDomainException.withErrorCode()
            addonManager.sessionWillRetry(
                error = exceptionWithErrorCode.toCommon()
            )
            // Get rid of the current player item and its precursor
            clearPlayerEngineItem()
            // Cleared so that later callbacks cannot reach the discarded engine item.
            playerEngineItemOrNull = null
            machine.currentState.playerRetrying()
            sessionEventListenerWrapper?.onSessionRetryStarted()
            lastRetryAttempt = clock.currentTimeMillis()
            sessionPrecursor.close()
            sessionContentManager.stopHeartbeat(sessionItem)
            // The rebuilt options carry the resume position, the ad-break flag and the pending
            // seek. All of the components below then receive them before the new request is made.
            options = mutateSessionOptionsForRetry(
                error = appDomainException,
                lastKnownPlaybackPosition = timeToResumeMs,
                retryFromRange = wasInAdBreakPrior,
                seekableTimeRange = currentSeekableTimeRange.start to currentSeekableTimeRange.end,
            )
            // Update listeners with the new session options
            (playerEngineItem as? PlayerEngineItemInternal)
                ?.setSessionOptions(options)
            (sessionCapabilities as SessionCapabilities).updateSessionOptions(options)
            sessionPrecursor.updateSessionOptions(options)
            sessionContentManager.updateSessionOptions(options)
            // Per-attempt SSAI, manifest-ad and playhead-trigger state is reset, so the retried
            // session processes it from the start.
            ssaiReleased = false
            handledManifestAdsEvent = false
            playheadTriggerController.clearAllTriggers()
            // The retry request runs off the main thread, and only after every reset above is
            // done.
            asyncCoroutineScope.launch {
                sessionPrecursor.requestPrecursorResponse(
                    sessionItem,
                    this@SessionControllerImpl,
                    OVPRequestParams(machine.pinAttempts, resolveJourneyContext(), sessionRetryCache.currentCdn),
                    retry = true
                )
            }
        }
    }

    private fun sanitiseManifestAdsBreaks() {
        val playerEngineItem = this.playerEngineItem as PlayerEngineItemInternal
        // The engine item gets the ad break data before its breaks and triggers are set up from
        // the same list.
        playerEngineItem.onManifestSSAIAdbreakDataReceived(nonEmptyAdBreaks)
        playerEngineItem.setUpAdBreaksAndTriggers(nonEmptyAdBreaks, sessionItem!!.assetType, true)

        val newOptions = makeSessionOptions(
            playoutResponseBookmarkMs,
            options,
            ssaiAdBreaks
        )

        // For example, if overrideAutoPlay is false, playback will not auto-start even when
        // newOptions.autoPlay is true. If it is null, newOptions.autoPlay stays unchanged.
        newOptions.autoPlay = overrideAutoPlay ?: newOptions.autoPlay

        threadScope.postInMainThreadIfNeeded { playerEngineItem.start(newOptions) }
    }

    /**
     * Adds the last known end-of-stream bookmark for the asset.
     */
    private fun setEndOfStreamBookmark() {
        threadScope.postInMainThreadIfNeeded {
            val eofPosition = currentPositionInMilliseconds
            // The bookmark comes from the current position and the end of the seekable range. It
            // is passed to the bookmark service, and listeners are notified right away without
            // waiting for the callback.
            val endOfStreamBookmark = computeEndOfStreamBookmark(
                eofPosition,
                currentSeekableTimeRange.end,
                null
            )
            bookmarkService.setBookmark(
                sessionItem = sessionItem,
                sessionMetadata = sessionMetadata,
                position = endOfStreamBookmark,
                completable = Completable(
                    onComplete = { CvLog.d(tag) { "End of stream bookmark set: $endOfStreamBookmark" } },
                    onError = { e -> CvLog.w(tag, e) { "End of stream bookmark failed" } }
                )
            )
            notifyOnBookmarkSet(positionMs = endOfStreamBookmark)
        }
    }

    private fun setKeepScreenOn(keepScreenOn: Boolean) {
        // Does nothing when there is no host activity or window.
        val window = hostActivity?.window ?: return
        if (keepScreenOn) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else if (!keepScreenOn) {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setMidStreamBookmark() {
        threadScope.postInMainThreadIfNeeded {
            // A mid-stream bookmark uses the raw current position. Listeners are notified without
            // waiting for the service result.
            val timeToCommitMs = currentPositionInMilliseconds
            bookmarkService.setBookmark(
                sessionItem = sessionItem,
                sessionMetadata = sessionMetadata,
                position = timeToCommitMs,
                completable = Completable(
                    onComplete = { CvLog.d(tag) { "Mid-stream bookmark set: $timeToCommitMs" } },
                    onError = { e -> CvLog.w(tag, e) { "Mid-stream bookmark failed" } }
                )
            )
            notifyOnBookmarkSet(positionMs = timeToCommitMs)
        }
    }

    private fun setPlayingAudioTrack(currentAudioTrack: AudioTrackMetaData?) {
        // Addons are told only when the track id changes. A null track sends no notice but clears
        // the cache. So A, then A, sends one notice, while A, then null, then A, sends two.
        currentAudioTrack?.let { notNullTrack ->
            if (playingAudioTrack == null || playingAudioTrack?.id != notNullTrack.id) {
                addonManager.nativePlayerDidSetAudioTrack(audioTrack = notNullTrack.toCommon())
            }
        }
        playingAudioTrack = currentAudioTrack
    }

    private fun setSelectedTextTrack(currentTextTrack: TextTrackMetaData?) {
        // The first call always notifies addons, even with null. After that, only an id change
        // notifies: null then null sends one notice, and null then a track sends two.
        if (!selectedTextTrackHasBeenSet) {
            selectedTextTrackHasBeenSet = true
            addonManager.nativePlayerDidSetTextTrack(textTrack = currentTextTrack?.toCommon())
        } else if (selectedTextTrack?.id != currentTextTrack?.id) {
            selectedTextTrackHasBeenSet = true
            addonManager.nativePlayerDidSetTextTrack(textTrack = currentTextTrack?.toCommon())
        }
        selectedTextTrack = currentTextTrack
    }

    private fun setVideoQualityCap(cap: InternalQualityCap?, origin: CapOrigin) {
        // The cap request is recorded for analytics only before the selector is initialised. The
        // cap itself is always passed to the selector.
        if (!videoQualityCapSelector.isInitialised()) {
            videoQualityCapAnalyticsManager.onCapRequested(cap, origin)
        }

        videoQualityCapSelector.setCap(cap, origin)
    }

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

    private fun startPlayerEngineItem(response: PlayoutResponse, item: PrefetchedItem?) {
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
                getAdBreaksForLoadingPlayerEngineItem(),
                // The addon manager's expected tags are plain names (always null so far), not the
                // pairs the engine item takes.
                null,
                csaiEnabled,
                item,
                { url, base -> options.manifestUrlTransformer(url, base.orEmpty()) },
            )
            // Captured before makeSessionOptions because the bookmark is one of its inputs.
            playoutResponseBookmarkMs = response.bookmark?.positionMS
            CvLog.d(tag) { "playoutResponseBookmarkMs $playoutResponseBookmarkMs" }
            val mediaSourceOptions = makeSessionOptions(
                playoutResponseBookmarkMs,
                options,
                ssaiAdBreaks,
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

    private fun updateSessionListener(sessionEventListenerWrapper: SessionEventListener?) {
        // All three holders are updated together so the machine, the content manager and this
        // class notify the same listener.
        this.sessionEventListenerWrapper = sessionEventListenerWrapper
        machine.sessionListener = sessionEventListenerWrapper
        sessionEventListenerWrapper?.let { sessionContentManager.setSessionEventListener(it) }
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
            playerEngineItem.seek(timeToSeekToMS)
        }
    }

    override fun baseProducerReferenceTimeInitialised(baseProducerReferenceTimeMs: Long) {
        CvLog.d(tag) { "baseProducerReferenceTimeInitialised: $baseProducerReferenceTimeMs" }
        this.baseProducerReferenceTimeMs = baseProducerReferenceTimeMs
        // The CDN metalist service starts only for live content, and only when the None check on
        // the options' live actions configuration passes.
        if (with(LiveActionsConfiguration.None) { options.liveActionsConfiguration.isEnabled() } && isLive()) {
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
    override suspend fun getCSAIAdsFromScte35(adBreakSpliceInfo: Pair<String, Long>, timelinePositionMilliseconds: Long, isLive: Boolean): List<AdBreakData> = sessionAdManager.getCSAIAdsFromScte35(adBreakSpliceInfo.first to adBreakSpliceInfo.second.toString(), isLive, nonLinearAds)

    val currentPosition: Long get() {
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
                .collect { response -> handlePrecursorResponse(response) }
        }
    }

    override fun liveEdgeDeltaUpdated(timeDeltaMs: Long) {
        addonManager.liveEdgeDeltaUpdated(timeDeltaMs)
        // The addon manager is updated on the calling thread, while the listener notification may
        // run later on the main thread.
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.onLiveEdgeDeltaUpdated(
                delta = timeDeltaMs
            )
        }
    }

    override fun moveSubtitleVertically(verticalOffsetPct: Int) {
        CvLog.i(tag, null) { "Move subtitles vertically by $verticalOffsetPct%" }

        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.moveSubtitleVertically(verticalOffsetPct)
        }
    }

    override fun mute(mute: Boolean) {
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.mute(mute)
        }

        // These are assigned at once, even though the engine mute is posted, so sessionRetryCache
        // and options already hold the new state when this method returns.
        sessionRetryCache.muteOn = mute
        options.startMuted = mute
    }

    override fun notifyWarning(code: String, message: String) {
        threadScope.postInMainThreadIfNeeded {
            CvLog.w(tag, null) { "Warning $code: $message" }
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        handleAdBreakEnded(adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        handleAdBreakStarted(adBreak)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        handleAdEnded(adData, adBreak)
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        handleAdError(error, adData, adBreak)
    }

    override fun onAdFailoverReason(code: String?, message: String?) {
        CvLog.d(tag, null) { "Ad failover reason $code: $message" }
    }

    override fun onAdInsertionException(exception: AdInsertionException) {
        forEachAdListener { listener ->
            listener.onAdInsertionException(exception)
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        handleAdStarted(adData, adBreak)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: AdaptiveTrackSelectionInfo) {
        addonManager.onAdaptiveTrackSelectionInfoChanged(info.toCommon())
    }

    override fun onAddonError(error: Throwable) {
        threadScope.postInMainThreadIfNeeded(true) {
            sessionEventListenerWrapper?.onAddonError(error)
        }
    }

    override fun onBufferingTimeout(timeoutMs: Long, timerId: String) {
        CvLog.e(tag, null) { "Buffering timeout after $timeoutMs ms (timer $timerId)" }

        // Binding the engine item to a val lets the smart cast to PlaybackErrorInducer hold.
        // Engines that can induce errors get a BufferingTimeoutException through their own error
        // path. Any other engine triggers playbackError with code "BLC".
        when (val engineItem = playerEngineItem) {
            is PlaybackErrorInducer -> {
                engineItem.inducePlaybackError(
                    BufferingTimeoutException("Buffering timeout reached.")
                )
            }

            else -> playbackError(
                PlayerError("BLC", "Buffering timeout reached.", true)
            )
        }
    }

    override fun onBufferingTimerCancel(error: Throwable, timeoutMs: Long, timerId: String) {
        CvLog.d(tag, error) { "Buffering timer $timerId ($timeoutMs ms) cancelled" }
    }

    override fun onBufferingTimerStarted(timeoutMs: Long, timerId: String) {
        CvLog.d(tag, null) { "Buffering timer $timerId started ($timeoutMs ms)" }
    }

    override fun onDeviceHealthEventReceived(deviceHealth: DeviceHealth) {
        addonManager.onDeviceHealthUpdate(deviceHealth)
        threadScope.postInMainThreadIfNeeded(true) {
            sessionListener?.deviceHealthUpdate(deviceHealth)
        }
    }

    override fun onEndOfEventMarkerReceived(endAtMs: Long) {
        threadScope.postInMainThreadIfNeeded {
            addonManager.onEndOfEventMarkerReceived(endAtMs)
            sessionEventListenerWrapper?.onEndOfEventMarkerReceived(time = endAtMs)
        }
        // Runs right away rather than inside the posted block, so the machine records the end of
        // event before the posted addon and listener calls can run.
        machine.endOfEventReceived = true
    }

    override fun onFetchCsaiAdsFailure(exception: Exception, playbackType: PlaybackType, toLogTag: String) {

        // The when is exhaustive over PlaybackType and only chooses a log reason. For example, a
        // Linear or SingleLiveEvent failure logs "No adverts for the next ad break", and a VOD
        // failure logs "Adverts disabled".
        val reason = when (playbackType) {
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            PlaybackType.Clip,
            PlaybackType.Preview -> "Adverts disabled"
            PlaybackType.Linear,
            PlaybackType.SingleLiveEvent -> "No adverts for the next ad break"
            PlaybackType.Download -> "Should never have been made for a Download"
        }

        // A null toLogTag falls back to this session's tag.
        val logTag = toLogTag ?: tag

        CvLog.w(logTag, exception) { "Fetching CSAI ads failed: $reason" }
    }

    override fun onFullScreenChange(isFullScreen: Boolean) {
        // true maps to FULLSCREEN and false to NORMAL; no other screen state is produced here.
        val screenState = if (isFullScreen) {
            ScreenState.FULLSCREEN
        } else {
            ScreenState.NORMAL
        }

        addonManager.onScreenStateChanged(screenState)
    }

    override fun onLivePrerollCompleted() {
        CvLog.d(tag, null) { "Live preroll completed" }
        // Each preroll ad break that passes LivePrerollFilter is reported to the addon manager as
        // started and then ended at once, so that break is still opened and closed even though no
        // ads played.
        livePrerollAdBreaks.filter { it.ads.isEmpty() }.forEach { emptyAdBreak ->
            CvLog.d(tag, null) { "Empty live preroll ad break: $emptyAdBreak" }
            addonManager.onAdBreakStarted(emptyAdBreak)
            addonManager.onAdBreakEnded(emptyAdBreak)
        }

        // Clearing the preroll state before notifying the listener stops a repeated completion
        // from replaying the same breaks.
        hasLivePreroll = false
        livePrerollAdBreaks = emptyList()

        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.onLivePrerollCompleted()
        }
    }

    override fun onManifestAdsReceived(adData: List<MTManifestAd>) {
        CvLog.d(tag, null) { "Manifest ads received: $adData" }
        // The log above runs on every call; only the first call forwards data, so a duplicate
        // manifest ads event is logged and then dropped.
        if (handledManifestAdsEvent) return

        handledManifestAdsEvent = true
        // Each MTManifestAd maps field for field: periodStartTimeMs becomes startTimeMs,
        // eventDurationMs becomes durationMs, and eventData stays eventData.
        addonManager.handleManifestAdsData(fromPrefetch = false, mtManifestAds = adData.map {
            ManifestAdData(
                periodId = it.periodId,
                startTimeMs = it.periodStartTimeMs,
                durationMs = it.eventDurationMs,
                eventData = it.eventData
            )
        })
    }

    override fun onManifestLoadDurationReceived(manifestLoadDurationMs: Long) {
        threadScope.postInMainThreadIfNeeded(true) {
            sessionListener?.manifestLoadDurationUpdate(manifestLoadDurationMs)
        }
    }

    override fun onManifestMinimumUpdatePeriodReceived(minimumUpdatePeriodMs: Long) {
        CvLog.d(tag, null) { "Manifest minimum update period: $minimumUpdatePeriodMs" }

        // CDN data is requested only when the configuration check passes and either a producer
        // reference time is known or the stream is not live. For example, a live stream whose
        // baseProducerReferenceTimeMs is still TIME_UNSET skips the request.
        if (with(LiveActionsConfiguration.None) { options.liveActionsConfiguration.isEnabled() } &&
            (baseProducerReferenceTimeMs != C.TIME_UNSET || !isLive())
        ) {
            cdnMetalistService.requestData(minimumUpdatePeriodMs)
        }
    }

    /**
     * The Pei callbacks below delegate to the same handlers as the regular ad callbacks, so both
     * sources share one ad-handling path.
     */
    override fun onPeiAdBreakEnded(adBreak: AdBreakData) {
        handleAdBreakEnded(adBreak)
    }

    override fun onPeiAdBreakStarted(adBreak: AdBreakData) {
        handleAdBreakStarted(adBreak)
    }

    override fun onPeiAdEnded(adData: AdData, adBreak: AdBreakData) {
        handleAdEnded(adData, adBreak)
    }

    override fun onPeiAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData?) {
        adBreak?.let { handleAdError(error, adData, it) }
    }

    override fun onPeiAdPositionUpdate(positionMs: Long, durationMs: Long, adData: AdData?, adBreak: AdBreakData?) {
        if (adData != null && adBreak != null) handleAdPositionUpdate(positionMs, durationMs, adData, adBreak)
    }

    override fun onPeiAdStarted(adData: AdData, adBreak: AdBreakData) {
        handleAdStarted(adData, adBreak)
    }

    override fun onPlaybackSpeedChanged(timestampMs: Long, speed: Float) {
        threadScope.postInMainThreadIfNeeded(true) {
            sessionListener?.onPlaybackSpeedChanged(timestampMs, speed)
        }
    }

    override fun onPlayerVolumeChanged(deviceVolume: Float) {
        // The volume is forwarded on the calling thread and never posted to the main thread.
        addonManager.nativePlayerVolumeDidChange(deviceVolume)
    }

    /**
     * The synchronous steps (capabilities, prefetch events, endpoints, prefetched item lookup)
     * finish before the coroutine starts. The prefetched item is looked up on the calling
     * thread and then handed into the coroutine.
     */
    internal fun onPlayoutResponse(playoutResponse: PlayoutResponse) {
        CvLog.d(tag) { "Got playout response" }

        ovpCapabilities = playoutResponse.asset?.format
        // Prefetch events are handed to the startup timer only when the precursor holds
        // prefetched responses for this session item.
        if (sessionPrecursor.hasPrefetchedResponses(sessionItem))
            videoStartupTimer.setPrefetchEvents(sessionPrecursor.precursorSessionStates)

        cdnEndPoints = playoutResponse.asset?.endpoints ?: listOf()
        val prefetchedItem = sessionPrecursor.getPrefetchedItemOrNull(sessionItem)

        // The CDN metalist service starts only when the None live actions configuration
        // reports enabled and the content is not live.
        if (with(LiveActionsConfiguration.None) { options.liveActionsConfiguration.isEnabled() }) {
            if (!isLive()) initialiseCdnMetalistService()
        }

        // Engine item setup, the heartbeat and retry handling all run on asyncCoroutineScope,
        // so this method returns before the engine item exists.
        asyncCoroutineScope.launch {
            initPlayerEngineItem(playoutResponse, prefetchedItem)

            // The heartbeat starts only after initPlayerEngineItem returns. Its position
            // callback is chosen by the asset type of the response.
            sessionContentManager.startHeartbeat(
                sessionItem,
                sessionMetadata,
                getHeartbeatPositionCallback(playoutResponse.assetType),
                { e -> (e as? OvpException)?.let { ovpErrorOccurred(it) } ?: CvLog.w(tag, e) { "Heartbeat failed" } }
            )

            if (machine.isRetrying) {
                // Recovery is posted to the main thread, while sessionDidRetry below runs on
                // the coroutine's thread. When a post is needed, the two are not ordered
                // relative to each other.
                threadScope.postInMainThreadIfNeeded { sessionEventListenerWrapper?.onSessionRetrySucceeded() }

                // Example: an error after playback had reached the playing state reports VPF;
                // an error before that point reports VSF.
                val retryMode = if (machine.enteredPlayingState) {
                    RetryMode.VPF
                } else {
                    RetryMode.VSF
                }
                addonManager.sessionDidRetry(
                    playoutResponse.toCommon(sessionItem.assetType),
                    assetMetadata,
                    retryMode
                )
            }
        }
    }

    override fun onPositionDiscontinuity(reason: String) {
        // Forwarded on the calling thread, unlike the ad callbacks below, which are posted to
        // the main thread.
        addonManager.onPositionDiscontinuity(reason)
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        threadScope.postInMainThreadIfNeeded {
            addonManager.onReportAdBreakStarted(adBreak)
        }
    }

    override fun onReportAdQuartileReached(
        quartile: Quartile,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        threadScope.postInMainThreadIfNeeded {
            addonManager.onReportAdQuartileReached(quartile, adData, adBreak)
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        threadScope.postInMainThreadIfNeeded {
            addonManager.onReportAdStarted(adData, adBreak)
        }
    }

    override fun onSSAISessionReleased() {
        CvLog.d(tag) { "Ssai session released" }

        // The flag and both ad break lists are cleared before the addon manager and engine
        // item are told. Ad listeners are notified later, on the main thread.
        ssaiReleased = true
        adBreaks = listOf()
        nonEmptyAdBreaks = listOf()

        addonManager.onSSAISessionReleased()
        playerEngineItem.onSsaiSessionReleased()

        threadScope.postInMainThreadIfNeeded {
            forEachAdListener { it.onSsaiSessionReleased() }
        }
    }

    override fun onTimedMetaData(commonTimedMetaData: CommonTimedMetaData) {
        threadScope.postInMainThreadIfNeeded {
            // The addon manager sees the metadata before the session event listener, and both
            // run on the main thread.
            addonManager.onTimedMetaData(commonTimedMetaData)
            sessionEventListenerWrapper?.onTimedMetaData(commonTimedMetaData)
        }
    }

    override fun onTracksChanged(
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<TextTrackMetaData>
    ) {
        // This callback must arrive on the main thread, and it raises an exception otherwise.
        checkMainThreadOrRaiseException()

        // List of available subtitles
        val rawTextTracks = subtitleTracks.filter { !(it.forced) }

        // Hidden audio tracks and forced subtitles are dropped only from what the listener
        // sees. Selection and the retry cache use the full lists.
        sessionEventListenerWrapper?.onTracksChanged(
            audioTracks.filter { !(it.isHidden) },
            rawTextTracks
        )

        // Store the selected track
        selectedAudioTrack = audioTracks.firstOrNull { it.isSelected }
        // The playing audio track and the selected audio track are looked up separately, so
        // they can be different tracks.
        setPlayingAudioTrack(audioTracks.firstOrNull { it.isPlaying })
        setSelectedTextTrack(subtitleTracks.firstOrNull { it.isSelected })

        // No selected audio track: fall back to a track matching the selected language
        if (selectedAudioTrack == null) {
            val selectedLanguage: String? = audioTracks.firstOrNull { it.isSelected }?.language
            val selectedByLanguage =
                audioTracks.firstOrNull { it.language == selectedLanguage }

            // If there was a selected by language, reselect it
            if (selectedByLanguage != null) {
                selectAudio(selectedByLanguage.id)
            }
        }

        sessionRetryCache.applyTracks(threadScope, audioTracks, subtitleTracks, this)
    }

    override fun onVamError(adBreakRequestError: AdBreakRequestError) {
        CvLog.d(tag) { "Vam error: $adBreakRequestError" }
    }

    override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?) {
        CvLog.d(tag) { "Vam success" }
    }

    override fun pause() {
        CvLog.i(tag) { "Pause" }
        threadScope.postInMainThreadIfNeeded {
            // The non-linear ad is processed and the auto-play override is cleared to false
            // before the engine pauses.
            processNonLinearAd()
            overrideAutoPlay = false
            playerEngineItem.pause()
        }
    }

    override fun performAction(addonManagerAction: AddonManagerAction) {
        CvLog.d(tag) { "Performing action" }
        // Only a Stop action whose reason is ExternalDisplayDetected is acted on; any action
        // that is not a Stop is just logged at verbose level.
        when (addonManagerAction) {
            is AddonManagerAction.Stop -> when (addonManagerAction.reason) {
                CommonStopReason.ExternalDisplayDetected ->
                    externalDisplayDetected(addonManagerAction.displayProperties)
                else -> TODO()
            }
            else -> CvLog.v(tag) { "Not performing unhandled action: $addonManagerAction" }
        }
    }

    override fun play() {
        CvLog.i(tag) { "Play" }
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.play()
        }
    }

    override fun playbackAudioBitrateChanged(bitrate: Int) {
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackAudioBitrateChanged(bitrate)
        }
    }

    override fun playbackBitrateChanged(bitrate: Int) {
        // The addon manager is told on the calling thread; the listener is told later, on the
        // main thread.
        addonManager.bitrateChanged(bitrate)
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackBitrateChanged(bitrate)
        }
    }

    override fun playbackCurrentTimeChanged(positionMs: Long, outputPositionMs: Long) {
        // Passes both positions through unchanged, without posting to another thread.
        notifyPlaybackCurrentTimeChanged(positionMs, outputPositionMs)
    }

    fun playbackDrmError(error: PlaybackDrmError) {
        // DRM errors go straight to the current state's playerErrored, skipping the retry and
        // preroll recovery checks that playbackError applies.
        return machine.currentState.playerErrored(error.withErrorCode())
    }

    override fun playbackDurationChanged(seekableTimeRange: SeekableTimeRange, mainContentSeekableTimeRange: SeekableTimeRange) {
        CvLog.d(tag) { "Player changed duration" }
        // The listener wrapper may be discarded before the new duration ranges are sent out.
        maybeDiscardSessionEventListenerWrapper()
        notifyPlaybackDurationChanged(seekableTimeRange, mainContentSeekableTimeRange)
    }

    override fun playbackError(error: PlayerError) {
        // Order matters: a retryable error never reaches live preroll recovery, and only an
        // error that neither check accepts is reported and clears the session.
        if (shouldRetrySession(error)) {
            return retrySession(error)
        }

        if (shouldTryLivePrerollRecovery(error)) {
            return machine.currentState.livePrerollRecovery()
        }

        reportErrorAndClearSession(error)
    }

    override fun playbackFrameRateChanged(frameRate: Float) {
        // As with bitrate, the addon manager is updated right away and the listener later, on
        // the main thread.
        addonManager.frameRateChanged(frameRate)
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.frameRateChanged(frameRate)
        }
    }

    override fun playbackSeekStarted(position: Long, time: Long) {
        // Records the position before posting, so the state machine has the seek start even if the
        // listener call runs later.
        machine.lastKnownPlaybackPosition = position

        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackSeekStarted(position)
        }
    }

    /**
     * Synchronized so that concurrent engine callbacks reach the state machine one at a time. Once
     * the session is stopped, state changes are ignored entirely, and the keep-screen-on flag is
     * not touched either.
     */
    @Synchronized
    override fun playbackStateChanged(state: PlayerState) {

        if (isSessionStopped) {
            return
        }
        setKeepScreenOn(state.toKeepScreenStatus())
        val currentState = machine.currentState
        // Each engine state becomes the matching event on the machine's current state; any other
        // value is dropped.
        when (state) {
            PlayerState.REBUFFERING -> currentState.playerRebuffering()
            PlayerState.PAUSED -> currentState.playerPaused()
            PlayerState.PLAYING -> currentState.playerPlaying()
            PlayerState.STOPPED -> currentState.playerStopped()
            PlayerState.LOADING -> currentState.playerLoading()
            PlayerState.SEEKING -> currentState.playerSeeking()
            PlayerState.FINISHED -> currentState.playerFinished()
            else -> Unit
        }
    }

    override fun playbackVideoBitrateChanged(bitrate: Int) {
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playbackVideoBitrateChanged(bitrate)
        }
    }

    override fun playbackWarning(warning: PlayerWarning) {
        addonManager.nativePlayerDidWarning(warning.toCommon())
    }

    override fun playerCdnSwitched(
        failoverUrl: String?,
        failoverCdn: String,
        playerError: PlayerError?,
    ) {
        // The failover CDN is stored in the retry cache so that a later precursor request, built
        // in start, asks for that CDN. Both CDN services are pointed at the failover URL.
        playerError?.let { addonManager.onCdnSwitched(failoverUrl.orEmpty(), failoverCdn, it.toCommon()) }
        sessionRetryCache.currentCdn = failoverCdn
        threadScope.postInMainThreadIfNeeded {
            sessionListener?.onCdnFailover(failoverUrl.orEmpty())
        }

        failoverUrl?.let { cdnCapInstructionsService.setCurrentCdnUrl(it) }
        failoverUrl?.let { cdnMetalistService.setCurrentCdnUrl(it) }
    }

    override fun playerDidSeek(position: Long) {
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.playerDidSeek()
        }

        addonManager.nativePlayerDidSeek(position)
    }

    override fun provideAdvertisingViews(): AdvertisingViews {
        CvLog.d(tag) { "provideAdvertisingViews" }

        // The Ref lets the posted lambda write the value this method returns; it starts as a fresh
        // AdvertisingViews, so the result is never null.
        val videoLayoutRef = Ref.ObjectRef<AdvertisingViews>().also { ref ->
            ref.element = AdvertisingViews()
        }

        // Blocking from the main thread itself would wait for its own looper, so it runs inline there.
        val setViews = { videoLayoutRef.element = AdvertisingViews(playerView = videoView) }
        if (isMainThread()) setViews() else threadScope.runInForegroundBlocking(setViews)

        return videoLayoutRef.element
    }

    fun removeSessionEventListener() {
        sessionListener = null
        updateSessionListener(null)
    }

    override fun resume() {
        CvLog.i(tag) { "resume" }
        // Setting overrideAutoPlay and resuming share one posted block, so they always happen
        // together.
        threadScope.postInMainThreadIfNeeded {
            overrideAutoPlay = true
            playerEngineItem.resume()
        }
    }

    override fun seek(
        position: Long,
        accurate: Boolean,
        callback: ((Boolean) -> Unit)?,
    ) {
        CvLog.i(tag) { "seek(position=$position, accurate=$accurate, callback=$callback)" }
        // The whole seek runs in one posted block. The start position is captured first, and the
        // addons are then asked for breaks to enforce between it and the target. The caller's
        // callback gets those breaks before the addons hear of the seek and before
        // adBreakAwareSeek receives the same list.
        threadScope.postInMainThreadIfNeeded {
            seekStart = currentPosition
            seekingTo = position
            val nativeSeekBreaks: List<AdBreakData> = addonManager.getEnforcedBreaksForSeeking(
                seekStartMs = seekStart!!,
                seekEndMs = position,
                adBreaks = adBreaks,
            )
            callback?.invoke(true)
            CvLog.d(tag) { "Seeking from $seekStart to $position with enforced ad breaks $nativeSeekBreaks" }
            addonManager.nativePlayerWillSeek(position)
            adBreakAwareSeek(
                timeToSeekToMS = position,
                allowLiveAdSeek = accurate,
                adBreaks = nativeSeekBreaks,
            )
        }
    }

    override fun seekToLive() {
        // Uses the default seekToLive from SessionControllerInternal.
        super<SessionControllerInternal>.seekToLive()
    }

    override fun selectAudio(track: Int) {
        CvLog.i(tag) { "selectAudio($track)" }
        // The engine call is posted, but the addon notice and the cached track happen at once on
        // the caller's thread, so the cache can hold the track before the engine switches.
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.selectAudio(track)
        }
        addonManager.nativePlayerWillSetAudioTrack()
        sessionRetryCache.selectedAudio = track
    }

    override fun selectSubtitle(track: Int) {
        CvLog.i(tag) { "selectSubtitle($track)" }
        // Subtitles are enabled with the session's appearance before the track is chosen.
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.enableSubtitles(options.subtitleAppearance)
            playerEngineItem.selectSubtitle(track)
        }
        // Caches the subtitle whose id equals the track, or null when none of the available
        // subtitles has that id.
        sessionRetryCache.selectedSubtitle = (playerEngineItem as PlayerEngineItemInternal).availableSubtitles().firstOrNull {
            it.id == track
        }
    }

    override fun setForceSoftwareDecoding(forceSoftware: Boolean) {
        // True caps resolution at 720 under the ForcedSoftwareDecoding origin; false passes null
        // for that origin. The DRM cap step then receives the same flag.
        setVideoQualityCap(
            if (forceSoftware) InternalQualityCap.MaxResolutionCap(null, 720) else null,
            CapOrigin.ForcedSoftwareDecoding,
        )
        applyDrmCapIfNeeded(forceSoftware)
    }

    override fun setVolume(volume: Float) {
        threadScope.postInMainThreadIfNeeded {
            playerEngineItem.setVolume(volume)
        }
        // The volume is cached even before the posted engine call runs.
        sessionRetryCache.selectedVolume = volume
    }

    fun shouldSkipWatchedAdBreaks(): Boolean =
        addonManager.shouldSkipWatchedAdBreaks(sessionItem.assetType.toCommon())

    /**
     * Shutdown order: the heartbeat stops and this listener is removed first, so engine callbacks
     * stop arriving while the rest is torn down. The ad listeners are cleared under their own
     * lock, and the IO scope is cancelled. View disposal and clearing the engine item happen on
     * the main thread. Buffering and CDN services are stopped last.
     */
    override fun shutdown() {
        sessionContentManager.stopHeartbeat(sessionItem)
        playerEngineItemOrNull?.removeListener(this)
        removeSessionEventListener()

        synchronized(adListeners) {
            adListeners.clear()
        }
        videoQualityCapSelector.destroy()
        sessionPrecursor.close()
        cvCueTriggerController.clearAllTriggers()
        asyncCoroutineScope.coroutineContext.cancel()

        threadScope.postInMainThreadIfNeeded {
            playerEngineItemOrNull?.disposeView()
            playerEngineItemOrNull = null

            videoView.getVideoContainer().removeAllViews()

            setKeepScreenOn(false)
        }
        bufferingTimer?.stop()
        cdnCapInstructionsService.endPoll()
        cdnMetalistService.terminate()
    }

    internal fun start() {
        CvLog.d(tag) { "start" }
        // The machine is put in its initial state and the response listener is set up before the
        // request is launched, so a response cannot arrive before either is ready.
        machine.initialState()
        listenForPrecursorResponses()

        asyncCoroutineScope.launch {
            sessionPrecursor.requestPrecursorResponse(
                sessionItem,
                this@SessionControllerImpl,
                OVPRequestParams(
                    machine.pinAttempts, resolveJourneyContext(), sessionRetryCache.currentCdn
                )
            )
        }
        CvLog.d(tag) { "started" }
    }

    override fun stop() {
        // Stopping is routed through the state machine rather than straight to the engine.
        machine.currentState.playerStopped()
    }

    override fun streamHasValidThumbnails() {
        // Calls the wrapper listener straight from the caller's thread, unlike
        // thumbnailCacheIsWarm, which posts its call.
        sessionEventListenerWrapper?.onAvailableThumbnails()
    }

    override fun thumbnailCacheIsWarm() {
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.onCachedThumbnails()
        }
    }

    override fun onAdBreakDataReceived(
        adBreakDataHolder: AdBreakDataHolder?,
        adBreakSource: SSAIAdBreakSource?,
    ) {
        if (adBreakDataHolder != null && adBreakSource != null) handleAdBreakDataReceived(adBreakDataHolder, adBreakSource)
    }

    /**
     * Builds a new PlaybackDrmError whose code is passed through getFormattedErrorCode.
     */
    private fun PlaybackDrmError.withErrorCode() =
        PlaybackDrmError(
            getFormattedErrorCode(errorCode),
            // Falls back to -1 when the extended status is not numeric
            extendedStatus.toIntOrNull() ?: -1
        )
}
