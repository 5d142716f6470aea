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
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityChecker
import android.app.Activity
import androidx.media3.common.C
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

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
        sessionInjector.direct.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") + Job()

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
    var cdnEndPoints = emptyList<Any>()
    val adListeners = advertEventListeners.toMutableList()

    /**
     * Media3's TIME_UNSET sentinel marks that no producer reference time has been recorded yet.
     */
    private var baseProducerReferenceTimeMs = C.TIME_UNSET

    private val configuration = sessionInjector.direct.instance<Configuration>()

    // Only created when a positive buffering timeout is configured for the session.
    private val bufferingTimer: BufferingTimer? by lazy {
        val timeoutMs = options.getSessionBufferingTimeout(configuration)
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

    val bookmarkService: BookmarkService by sessionInjector.instance()

    private val videoStartupTimer: VideoStartupTimer by sessionInjector.instance()

    private val nonLinearAds = mutableListOf<Any>()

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
    val sessionRetryCache = SessionRetryCache()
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
            this.sessionEventListener = sessionEventListenerWrapper
        }

    /**
     * Lazy construction defers getAddonManager and the bufferingTimer lookup until the machine is
     * first used. The unnamed arguments are method references and depend on StateMachine's
     * parameter order.
     */
    private val machine by lazy {
        StateMachine(
            eventListener = sessionEventListenerWrapper,
            threadScope = threadScope,
            bufferingTimer = bufferingTimer,
            bufferingTimerListener = this,
            this::onPlaybackStateChanged,
            addonManager = getAddonManager(),
            videoStartupTimer = videoStartupTimer,
            clearSession = clearSession,
            this::retryPlayback,
            this::onSessionFailed,
            this::releasePlayer,
            this::resumePlayback,
            this::stopPlayback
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
    private val videoQualityCapAnalyticsManager : VideoQualityCapAnalyticsManager = sessionInjector.direct.instance(arg = getAddonManager())

    /**
     * True for any advertising strategy override other than None.
     */
    private val isAdInsertionEnabled = options.advertisingStrategyOverride != AdvertisingStrategy.None

    
}
