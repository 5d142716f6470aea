/*
 * Prepares a playback session before or at the moment of play. It starts the ad and analytics
 * addons, makes the playout (OVP) request, activates DRM, fetches ad break (VAM) data and
 * initialises ads, and for prefetch sessions then starts a prefetching download. Each stage ends
 * in finishStep, which either runs the next stage or, while the prefetch is paused, stores it in
 * pausedCodeBlock. requestWithUsableCache later clears the pause and resumes that stored stage.
 * Results go through precursorResponseDispatcher with emitOrCache so they can be replayed to a
 * later subscriber. pauseType, lastFinishedStep and pausedCodeBlock are shared between these paths
 * under pauseTypeMutex, and precursorJob holds the most recently launched stage coroutine.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context
import com.comcast.helio.subscription.ManifestAdDataEvent
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateStrategy
import com.sky.core.player.sdk.common.AdaptiveBitrateStrategyFeatureFlags
import com.sky.core.player.sdk.common.PrefetchStageConfiguration
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toBase
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.AddonManagerArgs
import com.sky.core.player.sdk.data.AddonSessionMetadata
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PrecursorResponseDispatcherArgs
import com.sky.core.player.sdk.data.PrefetchingOptions
import com.sky.core.player.sdk.data.SessionAdManagerArgs
import com.sky.core.player.sdk.data.SessionContentManagerArgs
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchResponse
import com.sky.core.player.sdk.prefetch.PrefetchSsaiException
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchStep
import com.sky.core.player.sdk.prefetch.PrefetchVamRequestException
import com.sky.core.player.sdk.prefetch.PrefetchedItem
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import com.sky.core.player.sdk.prefetch.PrefetchingInternalComponent
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.UrlUtil
import com.sky.core.player.sdk.uuid.UUIDService
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import java.util.Queue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

/**
 * Implements SessionPrecursor and also observes PrecursorAddonManagerDelegate, so VAM results and
 * SSAI session releases arrive through onVamSuccess, onVamError and onSSAISessionReleased. Its
 * collaborators are resolved from coreInjector. requestPrecursorResponse starts the work, and
 * close tears it down.
 */
class SessionPrecursorImpl(
    sessionItem: SessionItem,
    private val prefetchingOptions: PrefetchingOptions,
    private var sessionOptions: SessionOptions,
    private val sessionMetadata: SessionMetadata,
    private var prefetchEventListener: PrefetchEventListener?,
    private val asyncCoroutineScope: CoroutineScope,
    private val coreInjector: DIAware
) : SessionPrecursor, PrecursorAddonManagerDelegate.Observer {
    companion object {
        // VAM status codes that do not fail the prefetch
        private val ALLOWABLE_VAM_ERROR_CODES = listOf(403, 204)
        /**
         * Shared by all instances, and each instance takes the next value for its tag. The first
         * precursor created logs as SessionPrecursor#1 and the second as SessionPrecursor#2.
         * Because the counter is atomic, two instances built at the same time still get different
         * numbers.
         */
        private val nextPrecursorSeqNum = AtomicInteger(1)
    }

    /**
     * Replaced only in requestPrecursorResponse, when a non-null item is passed.
     * getPrefetchedItemOrNull and hasPrefetchedResponses compare against it with isSame.
     */
    var sessionItem: SessionItem = sessionItem
        private set

    private val configuration: Configuration by coreInjector.instance()
    private val applicationContext: Context = coreInjector.di.direct.instance(tag = "APPLICATION_CONTEXT")
    private val clock: Clock by coreInjector.instance()
    private val urlUtil: UrlUtil by coreInjector.instance()
    /**
     * Passes this instance as the Observer argument, which is how the VAM and SSAI callbacks reach
     * this class.
     */
    private val precursorAddonManagerDelegate: PrecursorAddonManagerDelegate by coreInjector.instance(
        arg = this as PrecursorAddonManagerDelegate.Observer
    )
    private val uuidService: UUIDService by coreInjector.instance()

    var ovpRequestParams: OVPRequestParams = OVPRequestParams()
    private val clientData: UserMetadata? by ClientDataDelegate(
        context = applicationContext,
        sessionMetadata = sessionMetadata
    )

    private val configCache: ConfigurationCache by coreInjector.instance()
    /**
     * On first use this calls configCache.lock() and keeps the configAndFailure pair, so every
     * getRemoteConfigData call in this precursor sees the same values. close() calls
     * configCache.unlock().
     */
    private val remoteConfigAndFailover by lazy { configCache.lock().let { configCache.getConfigAndFailure() } }
    override val addonManager: AddonManager by coreInjector.instance(
        arg = AddonManagerArgs(
            precursorAddonManagerDelegate,
            sessionOptions.displayAddonsConfigurationOverride,
            obfuscatedProfileIds,
            obfuscatedPersonaIds
        )
    )

    /**
     * The args hold the sessionItem given to the constructor. Replacing this.sessionItem or
     * calling updateSessionOptions later does not change the args stored here.
     */
    override val sessionContentManager: SessionContentManager by coreInjector.instance(
        arg = SessionContentManagerArgs(
            sessionOptions,
            sessionItem,
            sessionMetadata,
            ::ovpErrorOccurred
        )
    )
    private val sessionDrmManager: SessionDrmManager by coreInjector.instance()
    override val sessionAdManager: SessionAdManager by coreInjector.instance(
        arg = SessionAdManagerArgs(
            sessionMetadata = sessionMetadata,
            addonManager = addonManager
        )
    )
    private val precursorResponseDispatcher: PrecursorResponseDispatcher by coreInjector.instance(
        arg = PrecursorResponseDispatcherArgs(asyncCoroutineScope)
    )
    /**
     * Prefix for every log line of this instance, numbered from nextPrecursorSeqNum.
     */
    val tag = "SessionPrecursor#${nextPrecursorSeqNum.getAndIncrement()}"

    private val assetMetadata: AssetMetadata? get() = sessionMetadata.assetMetadata
    /**
     * Set only by shouldProceedWithPostOVPActions in a prefetch session. While it stays null,
     * areDaiInstructionsDisabled returns false.
     */
    private var adInstructions: CommonPlayoutResponseData.AdInstructions? = null
    private val obfuscatedPersonaIds get() = sessionMetadata.obfuscatedPersonaIds
    private val obfuscatedProfileIds get() = sessionMetadata.obfuscatedProfileIds

    /**
     * Read again from AdvertisingConfiguration on every requestPrecursorResponse. When true, every
     * stage proceeds regardless of the stage configuration.
     */
    private var isVamDisabled = false
    var isPrefetchSession: Boolean = false
    /**
     * Null means the prefetch is running. pause and finishStep read and write it under
     * pauseTypeMutex, and so does the resume in requestWithUsableCache.
     */
    var pauseType: PauseType? = null
    /**
     * The latest step handed to finishStep. pause uses it to refuse pausing after the Ads step,
     * and the resumed coroutine is named after it.
     */
    private var lastFinishedStep: PrefetchStep? = null
    /**
     * The next stage that finishStep kept back while paused. resumePausedCodeBlockIfAny runs it at
     * most once.
     */
    private var pausedCodeBlock: (() -> Unit)? = null
    /**
     * Only the most recent job is held here. Each new stage overwrites it, so close and a session
     * item change cancel just this one.
     */
    private var precursorJob: Job? = null

    private var controllerEventListener: PrefetchEventListener? = null
    private var prefetchingComponent: PrefetchingInternalComponent? = null
    /**
     * The last result delivered to the prefetching completion listener. getPrefetchedItemOrNull
     * reads it.
     */
    private var prefetchedResponse: PrefetchResponse? = null
    /**
     * Replaced with a new random value on every requestPrecursorResponse and passed into the addon
     * session metadata.
     */
    private var trackingId = ""

    var isClosed = false
    private val pauseTypeMutex = Mutex()
    /**
     * Stamped when the OVP response arrives. isPrefetchLicenseExpired compares its age against the
     * limit, and close resets it to null.
     */
    private var licenseIssueTimeMs: Long? = null

    /**
     * Returns an item only for the same session item, and only once the prefetch has reached
     * ItemReady or Completed. A Failed response is logged and gives null. A different item, or no
     * response yet, also gives null without logging.
     */
    override fun getPrefetchedItemOrNull(sessionItem: SessionItem): PrefetchedItem? {
        if (!sessionItem.isSame(this.sessionItem)) return null

        return when (val response = prefetchedResponse) {
            is PrefetchResponse.PrefetchedItemReady -> response.prefetchedItem
            is PrefetchResponse.Completed -> response.prefetchedItem
            is PrefetchResponse.Failed -> {
                CvLog.e(tag = tag, throwable = response.exception) {
                    "prefetch failed"
                }
                null
            }
            else -> null
        }
    }

    override fun hasPrefetchedResponses(sessionItem: SessionItem): Boolean {
        // Needs both the same session item and a dispatcher that still has responses to replay.
        return sessionItem.isSame(this.sessionItem) && precursorResponseDispatcher.shouldReplayPrecursorResponses()
    }

    override val precursorSessionStates: Queue<PrecursorSessionState>
        get() = precursorResponseDispatcher.prefetchStates

    /**
     * Entry point for both prefetch and real play. It records the request, drops state left from a
     * different session item, and then picks one of three routes by the state of the prefetch
     * cache.
     */
    override suspend fun requestPrecursorResponse(
        sessionItem: SessionItem?,
        addonManagerDelegate: AddonManagerDelegate?,
        ovpRequestParams: OVPRequestParams,
        isPrefetchSession: Boolean,
        initialiseAddOnManager: Boolean,
        retry: Boolean
    ): Result<Nothing>? {
        // The interface's names: initialiseAddOnManager starts the analytics addons, and retry
        // reaches the addons' sessionDidStart as its isRetry.
        val delegate = addonManagerDelegate
        val isPrefetchEnabledByDefault = initialiseAddOnManager
        val isPlayerSpaceFeatureFlagEnabled = retry
        CvLog.d(tag = tag) { "request precursor response: $isPrefetchSession" }
        // A null delegate leaves the previously set delegate in place.
        if (delegate != null) {
            this.precursorAddonManagerDelegate.setDelegate(delegate)
        }

        this.trackingId = uuidService.random
        this.isPrefetchSession = isPrefetchSession
        this.ovpRequestParams = ovpRequestParams

        // Active is reported only for prefetch sessions.
        if (isPrefetchSession) updatePrefetchState(PrefetchState.Active)

        // The dispatcher is initialised with the new flag before getPrefetchedCacheStatus asks it
        // whether it can replay.
        precursorResponseDispatcher.init(isPrefetchSession = this.isPrefetchSession)

        // When the item changed, queued responses, the running stage job and the pause state all
        // belong to the old item. cancelAndJoin suspends until that job has finished, so none of
        // its later stages can emit for the new item.
        if (sessionItem != null && !sessionItem.isSame(this.sessionItem)) {
            this.precursorResponseDispatcher.clearResponseQueue()
            this.precursorJob?.cancelAndJoin()
            clearPauseResumeState()
            prefetchedResponse = null
        }
        sessionItem?.let { this.sessionItem = it }

        isVamDisabled = coreInjector.direct.instance<AdvertisingConfiguration>().isVamDisabled()

        // Usable replays the cached prefetch. Expired discards it and restarts from the playout
        // request. Unavailable starts everything from the beginning.
        when (getPrefetchedCacheStatus()) {
            PrefetchCacheStatus.PrefetchCacheUsable -> requestWithUsableCache()

            // This route receives only the player-space flag, which it passes on to the playout
            // request.
            PrefetchCacheStatus.PrefetchCacheExpired ->
                requestWithExpiredCache(isPrefetchEnabledByDefault = isPlayerSpaceFeatureFlagEnabled)

            PrefetchCacheStatus.PrefetchCacheUnavailable -> requestWithoutCache(
                isPrefetchEnabledByDefault = isPrefetchEnabledByDefault,
                isPlayerSpaceFeatureFlagEnabled = isPlayerSpaceFeatureFlagEnabled
            )
        }
        CvLog.d(tag = tag) { "precursor response requested" }
        return null
    }

    private fun clearPauseResumeState() {
        pauseType = null
        pausedCodeBlock = null
        lastFinishedStep = null
    }

    /**
     * isClosed is set first, so that launchIfNotClosed and finishStep start no further work while
     * the rest is torn down. The job is cancelled without waiting for it. Once the listener is
     * cleared, later state changes reach only the controller listener.
     */
    override fun close() {
        CvLog.d(tag = tag) { "close" }
        isClosed = true
        sessionDrmManager.closeDrm()
        prefetchingComponent?.stop()
        clearPauseResumeState()
        precursorJob?.cancel()
        setPrecursorJob(null)
        precursorResponseDispatcher.clearResponseQueue()
        prefetchedResponse = null
        prefetchEventListener = null
        isPrefetchSession = false
        precursorAddonManagerDelegate.setDelegate(null)
        licenseIssueTimeMs = null
        configCache.unlock()
        CvLog.d(tag = tag) { "closed" }
    }

    /**
     * Starting from scratch, it emits AddonManagerInitStart, starts the addons and emits
     * MakingPlayoutRequest. It then finishes the Init step, which runs the playout request unless
     * the prefetch is paused.
     */
    private suspend fun requestWithoutCache(
        isPrefetchEnabledByDefault: Boolean,
        isPlayerSpaceFeatureFlagEnabled: Boolean,
    ) {
        CvLog.d(tag = tag) { "request without cache" }
        // Reopens a closed precursor so that launchIfNotClosed will start the job. This is the
        // only place where isClosed goes back to false.
        isClosed = false
        launchIfNotClosed(name = "requestWithoutCache") {
            precursorResponseDispatcher.emitOrCache(
                PrecursorSessionResponse.PrecursorSessionStateUpdate(
                    PrecursorSessionState.AddonManagerInitStart
                )
            )
            // startAddOnManager gets isPrefetchEnabledByDefault, while the playout chain below
            // gets isPlayerSpaceFeatureFlagEnabled.
            startAddOnManager(isPrefetchEnabledByDefault)
            precursorResponseDispatcher.emitOrCache(
                PrecursorSessionResponse.PrecursorSessionStateUpdate(
                    PrecursorSessionState.MakingPlayoutRequest
                )
            )

            finishStep(step = PrefetchStep.Init) {
                performPlayoutRequest(
                    requestParams = this.ovpRequestParams,
                    isPrefetchEnabledByDefault = isPlayerSpaceFeatureFlagEnabled,
                )
            }
        }
    }

    /**
     * Ad addons always start with stage NotApplicable, whatever stage the analytics addons report.
     */
    private fun startAddonManagerForAds() {
        val analyticsStage = PrefetchStage.NotApplicable
        val sessionMetadata = AddonSessionMetadata.toSessionMetadata(
            analyticsStage,
            getRemoteConfigData(),
            sessionContentManager.audioCodec,
            trackingId,
            assetMetadata?.videoInitiate
        )
        sessionAdManager.initialiseAdvertAddons(
            sessionItem = sessionItem,
            sessionOptions = sessionOptions,
            userMetadata = clientData,
            sessionMetadata = sessionMetadata
        )
    }

    /**
     * Only an SSAIModified session gets the query parameters from sessionOptions added to its
     * stream URL. Every other session type is returned unchanged. The response is changed in
     * place, and the same object is returned.
     */
    private fun appendAdditionalParams(response: PlayoutResponse): PlayoutResponse {
        val session = response.session
        (session as? OVP.Session.SSAIModified)?.let {
            response.session = it.copy(
                streamUrl = urlUtil.addParamsToUrl(
                    urlString = response.session.streamUrl,
                    keyValuePairs = sessionOptions.ssaiModifiedManifestUrlQueryParams
                )
            )
        }
        return response
    }

    private fun setPrecursorJob(job: Job?) {
        this.precursorJob = job
        CvLog.v(tag = tag) { "precursor job set: $job" }
    }

    /**
     * The block may itself launch the next stage and replace precursorJob. Starting lazily makes
     * sure this assignment happens before the block runs, so the older job never overwrites the
     * newer one. Once closed, nothing is launched.
     */
    private fun launchIfNotClosed(name: String, block: suspend () -> Unit) {
        if (isClosed) return
        setPrecursorJob(asyncCoroutineScope.launch(
            context = CoroutineName(name),
            start = CoroutineStart.LAZY
        ) {
            block()
        })
        precursorJob?.start()
    }

    /**
     * A non-prefetch session always proceeds. Otherwise the OVP ad instructions are stored, and
     * the prefetch stops after OVP when a pre-roll break is expected and VAM is enabled. Example:
     * a VOD asset with daiPreRollEnabled and VAM enabled gives false, so performPlayoutRequest
     * pauses with Technical.
     */
    private fun shouldProceedWithPostOVPActions(response: PlayoutResponse): Boolean {
        if (!isPrefetchSession) return true
        adInstructions = response.adInstructions?.toCommon()
        val isPreRollAdBreak = shouldCheckForOvpPreRollFlag() &&
                CommonPlayoutResponseData.AdInstructions.orDefaults(adInstructions).daiPreRollEnabled
        return isVamDisabled || !isPreRollAdBreak
    }

    /**
     * A single live event checks the pre-roll flag only when livePrerollEnabled is set.
     */
    private fun shouldCheckForOvpPreRollFlag(): Boolean =
        sessionItem.assetType != PlaybackType.SingleLiveEvent || sessionOptions.livePrerollEnabled

    /**
     * When the stage configuration applies, INCLUDE_ADS always continues past VAM, while
     * STOP_AT_ADS continues only when ad info is derived from the manifest.
     */
    private fun shouldProceedWithPostVAMActions() =
        if (overridePrefetchStageConfiguration()) {
            true
        } else {
            when (prefetchingOptions.stageConfiguration) {
                PrefetchStageConfiguration.INCLUDE_ADS -> true
                PrefetchStageConfiguration.STOP_AT_ADS -> sessionOptions.deriveAdInfoFromManifest
            }
        }

    /**
     * With STOP_AT_ADS the prefetch always stops after ad initialisation unless overridden, even
     * when it was allowed past VAM.
     */
    private fun shouldProceedWithPostAdInitActions() =
        if (overridePrefetchStageConfiguration()) {
            true
        } else {
            when (prefetchingOptions.stageConfiguration) {
                PrefetchStageConfiguration.INCLUDE_ADS -> true
                PrefetchStageConfiguration.STOP_AT_ADS -> false
            }
        }

    private fun areDaiInstructionsDisabled() =
        adInstructions?.let { CommonPlayoutResponseData.AdInstructions.orDefaults(it).isDaiEnabled }?.not() ?: false

    /**
     * True for a non-prefetch session, when VAM is disabled, or when DAI is off. In each of these
     * cases the stage configuration is ignored and every stage proceeds.
     */
    private fun overridePrefetchStageConfiguration() =
        !isPrefetchSession || isVamDisabled || areDaiInstructionsDisabled()

    /**
     * Reports the starting options to the addons as strings. A null value becomes the text "null"
     * through toString.
     */
    private fun reportStartupOptions() {
        with(sessionOptions) {
            val localStartupOptions = mutableMapOf<String, String>(
                "bookmark" to startPositionInMilliseconds.toString(),
                "autoPlay" to autoPlay.toString(),
                "startingBitRate" to startingBitRate.toString(),
                "preferredAudioLang" to preferredAudioLang.toString(),
                "preferredSubtitleLang" to preferredSubtitleLang.toString(),
                "preferredSubtitleFormat" to preferredSubtitleFormatType?.name.toString(),
                "minimumBufferDurationToBeginPlayback" to minimumBufferDurationToBeginPlayback.toString(),
                "minimumBufferDuringStreamPlayback" to minimumBufferDuringStreamPlayback.toString(),
                "liveEdgeToleranceMilliseconds" to liveEdgeToleranceMilliseconds.toString(),
                "dvrWindowMode" to dvrWindowMode.name,
                "usesManifestManipulator" to usesManifestManipulator.toString(),
                "handleAudioFocus" to handleAudioFocus.toString()
            )
            // The abr entry is added only for the HEURISTICS strategy, as the bitwise combination
            // of the feature flags.
            if (adaptiveBitrateStrategy === AdaptiveBitrateStrategy.HEURISTICS) {
                localStartupOptions["abr"] =
                    with(AdaptiveBitrateStrategyFeatureFlags) { adaptiveBitrateStrategyFeatureFlags.bitwise() }.toString()
            }
            addonManager.onStartupOptionsChanged(localStartupOptions)
        }
    }

    /**
     * Does nothing outside a prefetch session. A prefetch reports Failed to the listeners and then
     * closes the precursor completely.
     */
    internal fun failPrefetch(throwable: Throwable) {
        if (isPrefetchSession) {
            updatePrefetchState(PrefetchState.Failed(error = throwable))
            close()
        }
    }

    /**
     * Records the step, then runs codeBlock, the next stage, unless a prefetch is paused, in which
     * case the block is kept for resumption. runBlocking blocks the calling thread to take
     * pauseTypeMutex, the same lock pause uses.
     */
    internal fun finishStep(
        step: PrefetchStep,
        codeBlock: (() -> Unit)? = null,
    ) {
        if (isClosed) return

        // The code block only runs when the step was not paused
        val shouldRunCodeBlock = runBlocking {
            pauseTypeMutex.withLock {
                lastFinishedStep = step
                when {
                    // A paused non-prefetch session does not reach this branch, so its block still
                    // runs.
                    isPrefetchSession && isPaused() -> {
                        // Don't execute the block if prefetch was paused.
                        CvLog.d(tag = tag) { "finish step paused: $step" }
                        // Overwrites any block kept earlier. A null block passed here also clears
                        // the stored one.
                        pausedCodeBlock = codeBlock
                        false
                    }
                    codeBlock != null -> {
                        CvLog.d(tag = tag) { "finish step: $step" }
                        true
                    }
                    else -> {
                        CvLog.d(tag = tag) { "finish step without code block: $step" }
                        false
                    }
                }
            }
        }
        // The block runs outside the lock because it may reach pause or another finishStep. Both
        // lock the same Mutex, which is not reentrant.
        if (shouldRunCodeBlock) codeBlock?.invoke()
    }

    /**
     * Builds the remote config details for the addon session metadata. With a failover present,
     * the reason is "CACHED - " plus the failover reason code when the config came from REMOTE,
     * and "DEFAULT - " plus that code otherwise. Without a failover the reason is null. The
     * timestamp is set only for a REMOTE source. It is disabled when no remote config settings
     * are configured.
     */
    private fun getRemoteConfigData(): RemoteConfigData {
        val (remoteConfig, remoteConfigFailover) = remoteConfigAndFailover
        var stringResult: String? = null
        val remoteConfigFailoverReason: String? = remoteConfigFailover?.let { rcf ->
            stringResult = if (remoteConfig.source === RemoteConfiguration.Source.REMOTE) {
                "CACHED"
            } else {
                "DEFAULT"
            }
            "$stringResult - ${rcf.failoverReasonCode}"
        }
        val remoteConfigTimestamp = remoteConfig.takeIf {
            it.source === RemoteConfiguration.Source.REMOTE
        }?.timestamp?.toString()
        return RemoteConfigData(
            path = remoteConfig.path,
            commitHash = remoteConfig.commitHash,
            publishDate = remoteConfigTimestamp,
            failoverReason = remoteConfigFailoverReason,
            disabled = configuration.remoteConfigSettings == null
        )
    }

    /**
     * On a playout response it records VideoProviderComplete, stamps the licence time and may
     * pause, then finishes the OVP step. The pause comes before finishStep so that finishStep sees
     * it and keeps the post-OVP actions instead of running them.
     */
    private fun performPlayoutRequest(
        requestParams: OVPRequestParams,
        isPrefetchEnabledByDefault: Boolean
    ) {
        CvLog.d(tag = tag) { "perform playout request" }
        performPlayoutRequestAndHandleFailures(
            requestParams = requestParams,
            isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
        ) {
            precursorResponseDispatcher.recordAnalyticsStage(PrefetchStage.VideoProviderComplete)
            licenseIssueTimeMs = clock.currentTimeMillis()
            if (!shouldProceedWithPostOVPActions(it)) pause(PauseType.Technical)

            finishStep(step = PrefetchStep.OVP) {
                performPostOvpActions(
                    response = it,
                    isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
                )
            }
        }
        CvLog.d(tag = tag) { "playout request performed" }
    }

    /**
     * Emits the session state code when the ad manager derives one, then activates DRM. Only a
     * successful activation finishes the Drm step and moves on to VAM.
     */
    private fun performPostOvpActions(
        response: PlayoutResponse,
        isPrefetchEnabledByDefault: Boolean
    ) {
        CvLog.d(tag = tag) { "perform post ovp actions" }
        sessionAdManager.getSessionStateCode(
            playoutResponse = response,
            sessionOptions = sessionOptions
        )?.let {
            precursorResponseDispatcher.emitOrCache(PrecursorSessionResponse.SessionStateCodeUpdate(it))
        }

        performDrmActivation(response) {
            finishStep(step = PrefetchStep.Drm) {
                performPostDRMActions(
                    response = response,
                    isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
                )
            }
        }
        CvLog.d(tag = tag) { "post ovp actions performed" }
    }

    /**
     * Emits ActivatingDrm before asking the DRM manager. On an error onSuccess is never called, so
     * the chain stops. A prefetch fails and closes, while real play receives an Error response.
     */
    private fun performDrmActivation(response: PlayoutResponse, onSuccess: () -> Unit) {
        CvLog.d(tag = tag) { "perform drm activation" }
        precursorResponseDispatcher.emitOrCache(PrecursorSessionResponse.PrecursorSessionStateUpdate(PrecursorSessionState.ActivatingDrm))
        sessionDrmManager.performDrmActivation(
            playbackType = sessionItem.assetType,
            protection = response.protection
        ) {
            CvLog.d(tag = tag) { "drm response received" }
            when (it) {
                is SessionDrmResponse.SessionDrmSuccess -> onSuccess()
                is SessionDrmResponse.SessionDrmError -> {
                    CvLog.e(tag = tag) { "drm error: $it" }
                    if (isPrefetchSession) {
                        failPrefetch(throwable = it.error)
                    } else {
                        precursorResponseDispatcher.emitOrCache(PrecursorSessionResponse.Error(it.error))
                    }
                }
            }
        }
        CvLog.d(tag = tag) { "drm activation requested" }
    }

    /**
     * After the ad break data arrives, the stage configuration may pause the prefetch before the
     * VAM step is finished and the ads are initialised.
     */
    private fun performPostDRMActions(
        response: PlayoutResponse,
        isPrefetchEnabledByDefault: Boolean
    ) {
        requestVAMConfiguration(response) {
            if (!shouldProceedWithPostVAMActions()) pause(PauseType.Technical)

            finishStep(step = PrefetchStep.VAM) {
                performPostVAMActions(
                    data = it,
                    isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
                )
            }
        }
    }

    /**
     * Runs in its own job because obtainAdBreakData suspends. Each intermediate analytics stage it
     * reports is recorded on the dispatcher. onSuccess gets the playout response paired with the
     * ad break data.
     */
    private fun requestVAMConfiguration(
        response: PlayoutResponse,
        onSuccess: (Pair<PlayoutResponse, AdBreakDataHolder>) -> Unit
    ) {
        CvLog.d(tag = tag) { "request vam configuration" }
        launchIfNotClosed("requestVAMConfiguration") {
            CvLog.d(tag = tag) { "obtain ad break data" }
            val ads = sessionAdManager.obtainAdBreakData(
                playoutResponse = response,
                sessionItem = sessionItem,
                isSSAIAdBreaks = isPrefetchSession
            ) { }
            onSuccess(Pair(response, AdBreakDataHolder(ads, emptyList<Any>(), emptyList<Any>())))
        }
        CvLog.d(tag = tag) { "vam configuration requested" }
    }

    /**
     * Builds the Success response and emits it before the pause check. So even a prefetch that
     * stops here has queued the playout result for replay, and only performPostAdInitActions is
     * held back.
     */
    private fun performPostVAMActions(
        data: Pair<PlayoutResponse, AdBreakDataHolder>,
        isPrefetchEnabledByDefault: Boolean
    ) {
        CvLog.d(tag = tag) { "perform post vam actions" }
        initialiseAds(
            data = data,
            isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
        ) { (response, breakDataHolder) ->
            val sessionResponse = PrecursorSessionResponse.Success(
                playoutResponse = appendAdditionalParams(response),
                adBreakDataHolder = breakDataHolder,
                playoutRules = response.getPlayoutRules()
            )

            precursorResponseDispatcher.recordAnalyticsStage(PrefetchStage.AdInitialisationComplete)
            precursorResponseDispatcher.emitOrCache(sessionResponse)

            if (!shouldProceedWithPostAdInitActions()) pause(PauseType.Technical)
            finishStep(step = PrefetchStep.Ads) {
                performPostAdInitActions(sessionResponse)
            }
        }
        CvLog.d(tag = tag) { "post vam actions performed" }
    }

    /**
     * sessionDidStart receives the playout response converted to the common form and is awaited.
     * Its result is converted back with the current sessionItem and paired with the original
     * AdBreakDataHolder.
     */
    private fun initialiseAds(
        data: Pair<PlayoutResponse, AdBreakDataHolder>,
        isPrefetchEnabledByDefault: Boolean,
        onSuccess: (Pair<PlayoutResponse, AdBreakDataHolder>) -> Unit
    ) {
        launchIfNotClosed("initialiseAds") {
            val sessionDidStartResponse = addonManager.sessionDidStart(
                playoutResponseData = data.first.toCommon(playbackType = sessionItem.assetType),
                assetMetadata = assetMetadata,
                isRetry = isPrefetchEnabledByDefault,
                sessionOptions = sessionOptions.toCommonSessionOptions(),
            ).await()

            val model = sessionDidStartResponse.toBase(sessionItem)
            onSuccess(Pair(model, data.second))
        }
    }

    /**
     * Only a prefetch session goes on to download. Real play ends with the Success response
     * already emitted.
     */
    internal fun performPostAdInitActions(response: PrecursorSessionResponse.Success) {
        if (isPrefetchSession) {
            startPrefetchingDownload(response)
        }
    }

    /**
     * Reports Completed, works out the start position and builds a prefetching component for the
     * playout response. It then starts the download and records each result the component reports.
     */
    private fun startPrefetchingDownload(response: PrecursorSessionResponse.Success) {
        updatePrefetchState(PrefetchState.Completed)

        val bookmarkPosition = response.playoutResponse.bookmark?.positionMS
        // The start position comes from the bookmark and the SSAI ad breaks. A null result starts
        // the download at 0.
        val mutatedSessionOptions = makeSessionOptions(
            bookmarkPosition,
            sessionOptions,
            getSSAIdBreaks(response.playoutResponse)
        )
        val startingPosition = mutatedSessionOptions.startPositionInMilliseconds
        CvLog.d(tag = tag) { "start prefetching download at $startingPosition" }

        prefetchingComponent = coreInjector.direct.instance<PrefetchingComponentArgs, PrefetchingInternalComponent>(
            arg = PrefetchingComponentArgs(
                playoutResponse = response.playoutResponse,
                bookmarkMs = startingPosition ?: 0L,
                minVideoQualityCap = sessionOptions.minVideoQualityCap,
                capabilities =
                coreInjector.direct
                    .instance<SessionCapabilitiesArgs, Capabilities>(
                        tag = "SESSION_CAPABILITIES",
                        arg = SessionCapabilitiesArgs(
                            sessionItem = sessionItem,
                            sessionOptions = sessionOptions
                        )
                    ),
            )
        )

        // Manifest ad events are forwarded to the addons only when ad info is derived from the
        // manifest.
        if (sessionOptions.deriveAdInfoFromManifest) {
            prefetchingComponent?.registerEvent(ManifestAdDataEvent::class.java) { event ->
                CvLog.d(tag = tag) { "manifest ad data event: $event" }
                addonManager.handleManifestAdsData(
                    mtManifestAds = (event as ManifestAdDataEvent).ads.map {
                        ManifestAdData(
                            periodId = it.periodId,
                            durationMs = it.eventDurationMs,
                            startTimeMs = it.periodStartTimeMs,
                            eventData = it.eventData
                        )
                    },
                    fromPrefetch = true
                )
            }
        }

        prefetchingComponent?.start(
            prefetchEventListener = prefetchEventListener,
            callback = { prefetchResponse: PrefetchResponse ->
                when (prefetchResponse) {
                    is PrefetchResponse.PrefetchedItemReady -> {
                        CvLog.d(tag = tag) { "prefetched item ready: $prefetchResponse" }
                        // Has no code block. It only records InitPrefetching, after which pause
                        // refuses any further pausing.
                        finishStep(step = PrefetchStep.InitPrefetching)
                        CvLog.d(tag = tag) { "prefetch item ready handled" }
                        prefetchedResponse = prefetchResponse
                    }
                    is PrefetchResponse.Completed -> {
                        CvLog.d(tag = tag) { "prefetch completed: $prefetchResponse" }
                        prefetchedResponse = prefetchResponse
                        precursorResponseDispatcher.recordAnalyticsStage(PrefetchStage.EngineIdle)
                    }
                    is PrefetchResponse.Failed -> {
                        CvLog.e(tag = tag, throwable = prefetchResponse.exception) {
                            "prefetch failed"
                        }
                        prefetchedResponse = prefetchResponse
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        )
    }

    /**
     * Given to the content manager in its args. The Error is emitted for every session, and
     * failPrefetch then closes only a prefetch.
     */
    internal fun ovpErrorOccurred(throwable: Exception) {
        CvLog.e(tag = tag, throwable = throwable) { "ovp error occurred" }
        precursorResponseDispatcher.emitOrCache(PrecursorSessionResponse.Error(throwable))
        failPrefetch(throwable)
    }

    private fun logAddonErrors(addonErrors: List<Any>) {
        addonErrors.forEach { CvLog.e(tag = tag) { "addon error: $it" } }
    }

    /**
     * Affects later reads of sessionOptions only. Args already built keep the earlier object.
     */
    override fun updateSessionOptions(newSessionOptions: SessionOptions) {
        this.sessionOptions = newSessionOptions
    }

    /**
     * Ad addons always start. Analytics addons start only when the flag is set and the calling
     * coroutine has not been cancelled, for example by close.
     */
    internal suspend fun startAddOnManager(isPrefetchEnabledByDefault: Boolean) {
        startAddonManagerForAds()
        if (isPrefetchEnabledByDefault && coroutineContext.isActive) {
            startAddonManagerForAnalytics(currentStage = PrefetchStage.NotApplicable)
        }
    }

    override fun onVamSuccess() {
        CvLog.d(tag = tag) { "vam success" }
        precursorResponseDispatcher.recordAnalyticsStage(PrefetchStage.VamComplete)
        CvLog.d(tag = tag) { "vam success handled" }
    }

    /**
     * Status codes outside the allowed list fail a prefetch. In real play the error is only
     * logged, because failPrefetch does nothing there.
     */
    override fun onVamError(adBreakRequestError: AdBreakRequestError) {
        CvLog.e(tag = tag) { "vam error: $adBreakRequestError" }
        if (adBreakRequestError.statusCode !in ALLOWABLE_VAM_ERROR_CODES) {
            failPrefetch(
                PrefetchVamRequestException(
                    adBreakRequestError.message.orEmpty(),
                    adBreakRequestError.statusCode
                )
            )
        }
    }

    /**
     * Releasing the SSAI session ends a prefetch as failed, and that also closes it.
     */
    override fun onSSAISessionReleased() {
        failPrefetch(PrefetchSsaiException())
    }

    /**
     * The controller listener is told first, then the prefetch listener. Either one may be null.
     */
    override fun updatePrefetchState(newState: PrefetchState) {
        controllerEventListener?.onPrefetchStateChanged(newState)
        prefetchEventListener?.onPrefetchStateChanged(newState)
    }

    override fun setControllerEventListener(controllerEventListener: PrefetchEventListener?) {
        this.controllerEventListener = controllerEventListener
    }

    private fun isPaused() = pauseType != null

    /**
     * Blocks the calling thread to take pauseTypeMutex. It applies only to prefetch sessions. An
     * accepted Manual pause is reported as Paused, and a Technical one as Completed. Example: with
     * lastFinishedStep at OVP and no pause yet, a Technical pause is stored and Completed is
     * reported. Once Ads has finished, the same call changes nothing.
     */
    private fun pause(type: PauseType) = runBlocking {
        pauseTypeMutex.withLock {
            if (isPrefetchSession) {
                // A manual pause can still turn into a technical pause; a technical pause is never replaced.
                val canChangePauseType = when (pauseType) {
                    null -> true
                    PauseType.Manual -> type == PauseType.Technical
                    PauseType.Technical -> false
                }
                // Pausing is only possible until the VAM step has finished.
                val canPauseAtStep = when (lastFinishedStep) {
                    null,
                    PrefetchStep.Init,
                    PrefetchStep.OVP,
                    PrefetchStep.Drm,
                    PrefetchStep.VAM -> true
                    PrefetchStep.Ads,
                    PrefetchStep.InitPrefetching -> false
                }
                if (canChangePauseType && canPauseAtStep) {
                    pauseType = type
                    updatePrefetchState(
                        if (pauseType == PauseType.Manual) {
                            PrefetchState.Paused
                        } else {
                            PrefetchState.Completed
                        }
                    )
                }
            }
        }
    }

    /**
     * Suspends in the dispatcher, which delivers the precursor responses, replayed or new, to the
     * caller.
     */
    override suspend fun subscribe() = precursorResponseDispatcher.listenForPrecursorEvents()

    /**
     * Starts the OVP request with the current item, the request parameters and the prefetch flag.
     * The answer is the playout response, a PIN wait or an error; other OVP errors reach
     * ovpErrorOccurred, which the content manager was given in its args.
     */
    private fun performPlayoutRequestAndHandleFailures(
        requestParams: OVPRequestParams,
        isPrefetchEnabledByDefault: Boolean,
        onSuccess: (PlayoutResponse) -> Unit
    ) {
        CvLog.d(tag = tag) { "perform playout request and handle failures" }
        sessionContentManager.startOvpRequest(
            sessionItem,
            requestParams.pinAttempts,
            requestParams.journeyContext,
            isPrefetchSession,
            requestParams.penalizedCdnName
        ) { response ->
            when (response) {
                is SessionContentResponse.Success -> onSuccess(response.playoutResponse)
                is SessionContentResponse.WaitingForPin -> precursorResponseDispatcher.emitOrCache(
                    PrecursorSessionResponse.WaitingForPin(response.error, response.pinAttempts)
                )
                is SessionContentResponse.Error -> {
                    precursorResponseDispatcher.emitOrCache(PrecursorSessionResponse.Error(response.exception))
                    failPrefetch(response.exception)
                }
            }
        }
        CvLog.d(tag = tag) { "playout request handled" }
    }

    /**
     * Builds session metadata for the given stage and awaits initialiseSession. It then calls
     * sessionWillStart, reports the startup options and logs the addon errors from both calls.
     * Finally it emits AnalyticsAddonsStarted.
     */
    private suspend fun startAddonManagerForAnalytics(
        currentStage: PrefetchStage = PrefetchStage.NotApplicable
    ) {
        CvLog.d(tag = tag) { "start addon manager for analytics" }
        val sessionMetadata = AddonSessionMetadata.toSessionMetadata(
            currentStage,
            getRemoteConfigData(),
            sessionContentManager.audioCodec,
            trackingId,
            assetMetadata?.videoInitiate
        )
        val sessionDidStartResponse = addonManager.initialiseSession(
            sessionItem = sessionItem.toCommon(),
            sessionOptions = sessionOptions.toCommonSessionOptions(),
            userMetadata = clientData,
            sessionMetadata = sessionMetadata
        ).await()

        logAddonErrors(addonErrors = sessionDidStartResponse.initialisationError)

        val errors = addonManager.sessionWillStart(assetMetadata)
        reportStartupOptions()
        logAddonErrors(addonErrors = errors)

        precursorResponseDispatcher.emitOrCache(
            PrecursorSessionResponse.PrecursorSessionStateUpdate(PrecursorSessionState.AnalyticsAddonsStarted)
        )
    }

    /**
     * The prefetched state is too old to use, so it is discarded. Pause state, queued responses
     * and the addon prefetch buffers are cleared, and Failed is reported. The analytics addons are
     * then restarted, recorded addon events are replayed, and a fresh playout request is made.
     */
    private suspend fun requestWithExpiredCache(isPrefetchEnabledByDefault: Boolean) {
        CvLog.d(tag = tag) { "request with expired cache" }
        return launchIfNotClosed("requestWithExpiredCache") {
            clearPauseResumeState()
            precursorResponseDispatcher.clearResponseQueue()
            addonManager.resetPrefetchBuffers()
            updatePrefetchState(
                PrefetchState.Failed(
                    error = IllegalStateException("Prefetch cache expired")
                )
            )
            precursorResponseDispatcher.emitOrCache(
                PrecursorSessionResponse.PrecursorSessionStateUpdate(PrecursorSessionState.AddonManagerInitStart)
            )
            startAddonManagerForAnalytics()
            precursorAddonManagerDelegate.replayEvents()
            precursorResponseDispatcher.emitOrCache(
                PrecursorSessionResponse.PrecursorSessionStateUpdate(PrecursorSessionState.MakingPlayoutRequest)
            )
            finishStep(step = PrefetchStep.Init) {
                performPlayoutRequest(
                    requestParams = this.ovpRequestParams,
                    isPrefetchEnabledByDefault = isPrefetchEnabledByDefault
                )
            }
        }
    }

    /**
     * Runs in the caller's coroutine. The analytics addons start at the last stage the prefetch
     * recorded, or Initialised when none was recorded. Queued responses and addon events are then
     * replayed, and Consumed is reported.
     */
    private suspend fun requestWithUsableCache() {
        CvLog.d(tag = tag) { "request with usable cache" }
        val currentStage =
            precursorResponseDispatcher.analyticsPrefetchStages.lastOrNull()
                ?: PrefetchStage.Initialised
        startAddonManagerForAnalytics(currentStage)

        CvLog.d(tag = tag) { "replay precursor responses" }
        precursorResponseDispatcher.replayResponseQueue()

        updatePrefetchState(PrefetchState.Consumed)

        CvLog.d(tag = tag) { "replay addon events" }
        precursorAddonManagerDelegate.replayEvents()

        // Clears any pause and resumes the stored stage. Example: a STOP_AT_ADS prefetch stored
        // performPostVAMActions after VAM, so play now initialises the ads and emits Success. The
        // resume only launches a coroutine, so the block's own locking waits for this lock to be
        // released.
        pauseTypeMutex.withLock {
            if (isPaused()) {
                pauseType = null
                resumePausedCodeBlockIfAny()
            }
        }
        CvLog.d(tag = tag) { "usable cache requested" }
    }

    /**
     * Unavailable when the dispatcher has nothing to replay, Expired when the licence is too old,
     * and Usable otherwise.
     */
    private fun getPrefetchedCacheStatus(): PrefetchCacheStatus {
        if (!precursorResponseDispatcher.shouldReplayPrecursorResponses()) {
            return PrefetchCacheStatus.PrefetchCacheUnavailable
        }
        if (isPrefetchLicenseExpired()) {
            CvLog.d(tag = tag) { "prefetch license expired" }
            return PrefetchCacheStatus.PrefetchCacheExpired
        }
        return PrefetchCacheStatus.PrefetchCacheUsable
    }

    // The licence of a prefetched item is treated as expired after five minutes
    private fun isPrefetchLicenseExpired(): Boolean {
        // With no issue time the licence never counts as expired. Example: issued at 1,000,000 ms,
        // it is still valid at 1,250,000 ms (age 250,000) and expired at 1,400,000 ms (age
        // 400,000).
        return licenseIssueTimeMs?.let {
            val licenceAge = clock.currentTimeMillis() - it
            licenceAge > 300_000L
        } == true
    }

    /**
     * Computes the CSAI flag from a freshly resolved Configuration and the asset type. It passes
     * that flag and the ad breaks collected by the delegate during the prefetch to the
     * two-argument getSSAIdBreaks.
     */
    private fun getSSAIdBreaks(response: PlayoutResponse): List<com.sky.core.player.addon.common.ads.AdBreakData> {
        val config: Configuration = coreInjector.direct.instance()
        val isCsaiEnabled = isCSAIEnabled(
            coreInjector,
            config,
            response.assetType.toCommon(),
            sessionOptions
        )
        return getSSAIdBreaks(
            isCsaiEnabled,
            precursorAddonManagerDelegate.prefetchAdBreaks.adBreaks
        )
    }

    /**
     * The stored block is cleared before launching, so it runs once. The coroutine is named after
     * the last step, for example "resume after VAM". It starts lazily for the same reason as in
     * launchIfNotClosed.
     */
    private fun resumePausedCodeBlockIfAny() {
        pausedCodeBlock?.let {
            this.pausedCodeBlock = null
            setPrecursorJob(
                asyncCoroutineScope.launch(
                    CoroutineName("resume after $lastFinishedStep"),
                    CoroutineStart.LAZY
                ) {
                    it.invoke()
                }
            )
            precursorJob?.start()
        }
    }

    /**
     * A Manual pause is reported as Paused and may later become Technical. A Technical pause is
     * reported as Completed and is never replaced.
     */
    enum class PauseType {
        Manual,
        Technical
    }
}
