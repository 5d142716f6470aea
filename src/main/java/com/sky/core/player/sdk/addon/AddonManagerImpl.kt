/*
 * Fans player, session and advertising events out to a set of addons held in one PlayoutSession.
 * initialiseSession and initialiseAdvertAddons build addons from the factory and initialise them
 * while holding the currentSession lock. Each failure is recorded as an initialisation error
 * rather than thrown. Later events go through forEachAddon, which runs on the caller's thread, or
 * on the background scope while an initialisation block holds the lock. Selected events are kept
 * in a replay buffer so advert addons added later still receive them, and ending the session
 * cancels the scope and aborts a sessionDidStart that is still pending.
 */
package com.sky.core.player.sdk.addon

import androidx.annotation.GuardedBy
import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.AdvertisingAddon
import com.sky.core.player.addon.common.PrefetchConfigAddon
import com.sky.core.player.addon.common.AdvertisingConfigAddon
import com.sky.core.player.addon.common.ClientSideAdInsertion
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ServerSideAdInsertion
import com.sky.core.player.addon.common.UpdatableDeviceContextAddon
import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.AdvertisingDisabledReason
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.LiveAdRequestParameters
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.isVamPreroll
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.data.StartupMilestone
import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonError
import com.sky.core.player.addon.common.error.AddonInitialisationError
import com.sky.core.player.addon.common.error.AddonSessionCreationError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.CommonPlayerWarning
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.logging.VideoStartUpTime
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.addon.common.playout.ExternalDisplayType
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.ad.AdQuartileEventDispatcher
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddon
import com.sky.core.player.sdk.addon.data.PlayoutSession
import com.sky.core.player.sdk.addon.metadata.AddonMetadataMediator
import com.sky.core.player.sdk.addon.metadata.AddonWithMetadata
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Implements AddonManager to dispatch calls to addons, and AddonErrorListener so that errors sent
 * through the error dispatcher come back in through onAddonError and onAddonErrorResolved and
 * reach every addon.
 */
internal class AddonManagerImpl(
    private val injector: AddonInjector,
    addonFactoryConfiguration: AddonFactoryConfiguration
) : AddonManager, AddonErrorListener {

    /**
     * Resolved lazily from the DI container with the factory configuration as its argument; it
     * supplies the addon lists for each asset type.
     */
    private val addonFactory: AddonFactory by injector.di.instance(arg = addonFactoryConfiguration)
    private val addonErrorDispatcher: AddonErrorDispatcher by injector.di.instance()

    /**
     * Holds the live addon list and the initialisation errors, and is also the monitor that
     * initializationBlock and forEachAddon synchronise on, so iteration by forEachAddon and
     * mutation during initialisation do not interleave.
     */
    private val currentSession: PlayoutSession = PlayoutSession()

    // async coroutine scope is needed when we want to run events on a background thread
    private val ioScope by lazy {
        // The fresh SupervisorJob replaces the injected scope's job, so a failing child does not
        // cancel its siblings, and cancel in sessionDidEnd stops only work started here. Once
        // cancelled, this lazily created scope stays cancelled for the life of the instance.
        injector.direct.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE")
            .plus(SupervisorJob())
    }

    // flag to indicate whether there is an initialisation block happening
    @Volatile private var isInitBlockRunning = false

     // used to capture progress events that happened before the session start in order to send them once the session has started
    private val replayBuffer: ReplayBuffer<AddonReplayableEvent> by injector.di.instance()

    /**
     * Cleared at each sessionDidStart and set in sessionDidEnd before the scope is cancelled; the
     * async body of sessionDidStart checks it after the SSAI await.
     */
    @Volatile
    private var sessionEnded = false

    /**
     * Created per ad in onAdStarted or onCompanionAdStarted, fed positions by onAdPositionUpdate
     * and dropped after the completion event; while it is null, position updates fire no
     * quartiles.
     */
    private var adQuartileEventDispatcher: AdQuartileEventDispatcher? = null
    
    /**
     * Becomes true on the first nativePlayerWillStop; this class never resets it.
     */
    @Volatile
    private var receivedNativePlayerWillStop = false

    // Stream position at which playback starts
    internal var contentStartTimeMs: Long = 0L
    
    // Track selections preferred by the session options
    private var selectedAudioTrack: String? = null
    /**
     * Both track fields are overwritten from the options on every initialiseAddon call, so they
     * hold the options of the most recently initialised addon.
     */
    private var selectedSubtitleTrack: String? = null
    
    // Store whether the client uses a manifest manipulator
    private var usesManifestManipulator = false
    
    // Audio codec of the current session
    private var audioCodec: String = ""

    /**
     * Declared lateinit but assigned in init, so it is always set once construction finishes.
     */
    private lateinit var territory: String

    /**
     * Registering as the dispatcher's listener here means any error dispatched after construction
     * reaches onAddonError, even before any addon exists; such errors are still buffered for
     * replay.
     */
    init {
        territory = addonFactoryConfiguration.appConfiguration.territory.orEmpty()
        audioCodec = ""
        addonErrorDispatcher.listener = this
    }

    /**
     * Advert addons are created separately from the main addons and may join after the session has
     * started. For that reason each one is replayed the buffered events right after its own
     * initialisation. This runs synchronously on the caller's thread, not on ioScope.
     */
    override fun initialiseAdvertAddons(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions,
        userMetadata: UserMetadata?,
        advertisingConfiguration: AdvertisingConfiguration,
        sessionMetadata: SessionMetadata
    ) {
        // Asks the factory for advert addons for this asset type, options and advertising
        // configuration.
        val advertisingAddons = addonFactory.getAdvertisingAddOns(
            sessionItem.assetType,
            sessionOptions,
            advertisingConfiguration
        )

        // While this block holds the lock, forEachAddon calls from other threads are moved to
        // ioScope and wait for the lock instead of iterating a list that is still being built.
        initializationBlock {
            advertisingAddons.forEach { addon ->
                initialiseAddon(
                    addon,
                    sessionItem,
                    sessionOptions,
                    userMetadata,
                    sessionMetadata
                )
                // Replays while still inside the lock, calling the addon directly, so buffered
                // events reach it before any later fan-out.
                replayEvents(addon)
            }
        }

        // Runs after the init block has cleared isInitBlockRunning, so the configuration is
        // enqueued first and then sent synchronously to every session addon, including the ones
        // just added.
        updateAddonsAdvertConfig(sessionItem.assetType, advertisingConfiguration)
    }

    /**
     * Returns a Deferred that completes with currentSession once every addon has been tried.
     * Failures are not thrown; they are recorded in currentSession.initialisationError, so callers
     * inspect the session instead of catching.
     */
    override fun initialiseSession(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Deferred<PlayoutSession> {
        // The addon list is built on the caller's thread before the async work starts.
        val allAddons = addonFactory.getAddons(sessionItem.assetType)
        val optedOutAnalyticsAddonNames = addonFactory.sanitizeOptedOutAnalyticsAddonNames(sessionOptions.optedOutSdks)
        val nonOptedOutAnalyticsAddonNames = addonFactory.getNonOptedOutAnalyticsAddonNames(sessionOptions.optedOutSdks)
        
        // Example: a start position of 30000 sets contentStartTimeMs to 30000, while null gives 0
        // here; sessionDidStart may later replace that 0 with the bookmark position.
        contentStartTimeMs = sessionOptions.startPositionInMilliseconds ?: 0L
        // A null codec is stored as an empty string.
        audioCodec = sessionMetadata.audioCodec ?: ""

        // If sessionDidEnd has already cancelled ioScope, this Deferred is cancelled and no addon
        // is initialised.
        return ioScope.async {
            initializationBlock {
                allAddons.forEach { addon ->
                    initialiseAddon(
                        addon,
                        sessionItem,
                        sessionOptions,
                        userMetadata,
                        sessionMetadata
                    )
                }
            }

            // The same PlayoutSession instance is returned every time, so callers share the list
            // this class keeps mutating.
            currentSession
        }
    }

    /**
     * The annotation documents that callers must hold the lock taken by initializationBlock,
     * because this method adds to currentSession.addons and initialisationError.
     */
    @GuardedBy("initializationBlock")
    private fun initialiseAddon(
        addon: Addon,
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ) {
        // Track preferences and the manifest flag are copied from the options before the opt-out
        // check, so they are updated even for skipped addons.
        selectedAudioTrack = sessionOptions.preferredAudioTrack
        selectedSubtitleTrack = sessionOptions.preferredSubtitleLang
        usesManifestManipulator = sessionOptions.usesManifestManipulator

        try {
            val addonToUse = addon
            // Opt-out matches on instance name through the Set extension below; an opted-out addon
            // is skipped silently and no error is recorded.
            val hasOptedOut = sessionOptions.optedOutSdks.contains(addonToUse)
            if (!hasOptedOut) {
                // Only ServerSideAdInsertion, AdvertisingAddon and AdBreakPolicyAddon have a
                // single slot. A second addon of one of these types throws here, and the catch
                // turns that into an initialisation error carrying this message.
                val isOccupied = isAddonSlotOccupied(addonToUse)
                if (isOccupied) throw AddonException(
                    "2",
                    "No vacant slots for this type of addon"
                )

                // The wrapper is applied before initialisation, so the session stores the mediator
                // rather than the raw addon. isAdvertAddon and isUpdatableDeviceContextAddon look
                // through it with implements(), while getAddon and getAddons test only the stored
                // object.
                val clientChoiceAddon = addonToUse.withMetadataMediation()

                // takeIf keeps the addon only when its own initialiseAddon returns true. A false
                // result drops it without recording an error; only a thrown exception is recorded
                // below.
                val initialisedAddon =
                    clientChoiceAddon.takeIf {
                        it.initialiseAddon(
                            sessionItem,
                            sessionOptions,
                            userMetadata,
                            sessionMetadata
                        )
                    }
                initialisedAddon?.run { currentSession.addons.add(this) }
            }


        } catch (e: Exception) {
            // Every exception, including the slot one, becomes an AddonInitialisationError with
            // the message and the addon's name, and the caller's loop moves on to the next addon.
            currentSession.initialisationError.add(
                AddonInitialisationError().also {
                    it.message = e.message
                    it.addonName = addon.name()
                }
            )
        }
    }

    // an addon counts as opted out when its instance name is in the set
    private fun Set<String>.contains(addon: Addon): Boolean =
        any { it == addon.name() }

    /**
     * Plain fan-out; while an init block is running, it is deferred to ioScope like every
     * forEachAddon call.
     */
    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        forEachAddon {
            it.updateAssetMetadata(assetMetadata)
        }
    }

    override fun updatePrefetchStage(prefetchStage: PrefetchStage) {
        forEachAddon {
            (it as? PrefetchConfigAddon)?.updatePrefetchStage(prefetchStage)
        }
    }

    /**
     * The strategy is picked per playback type. The SSAI configuration is null when no provider is
     * set.
     */
    private fun updateAddonsAdvertConfig(
        playbackType: CommonPlaybackType,
        advertisingConfig: AdvertisingConfiguration
    ) {
        val strategy = advertisingConfig.strategyProvider.strategyForType(playbackType)
        val ssaiConfig = advertisingConfig.ssaiConfigurationProvider?.configurationForType(playbackType)

        // Enqueued before the live dispatch so that advert addons initialised later receive it
        // through replayEvents.
        replayBuffer.enqueue(
            AddonReplayableEvent.UpdateAdvertisingConfiguration(
                strategy,
                ssaiConfig
            )
        )

        forEachAddon {
            // Tests the stored object only, so a mediator-wrapped addon receives the update only
            // if the mediator itself is an AdvertisingConfigAddon.
            if (it is AdvertisingConfigAddon) {
                it.updateAdvertisingConfiguration(strategy, ssaiConfig)
            }
        }
    }

    // Player
    override fun sessionWillStart(assetMetadata: AssetMetadata?): List<AddonSessionCreationError> {
        // Holds one ERRORED entry per addon that throws, without saying which addon; example: with
        // three addons of which two throw, the list has two entries, and an empty list means all
        // succeeded.
        val addonsInitialisationErrors = mutableListOf<AddonSessionCreationError>()

        forEachAddon {
            try {
                it.sessionWillStart(assetMetadata)
            } catch (e: Exception) {
                addonsInitialisationErrors += AddonSessionCreationError.ERRORED
            }
        }
        return addonsInitialisationErrors
    }

    /**
     * Sets the content start time, then on ioScope lets the SSAI addon rewrite the playout
     * response before every addon is told the session started; the Deferred yields the response
     * actually used.
     */
    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        sessionOptions: CommonSessionOptions,
        isRetry: Boolean
    ): Deferred<CommonPlayoutResponseData> {
        // Reset so that a new start after an earlier end is not aborted by a stale flag.
        sessionEnded = false
        
        // If we're not resuming from a specific position (startPositionInMilliseconds is null),
        // use the latest bookmark from playout response as the content start time
        contentStartTimeMs = if (sessionOptions.startPositionInMilliseconds == null) {
            // Example: a null start position with a bookmark at 120000 ms gives 120000; with no
            // bookmark it gives 0.
            playoutResponseData.bookmark?.positionMS ?: 0L
        } else {
            contentStartTimeMs // Keep the existing startPositionInMilliseconds value
        }
        
        // If ioScope has already been cancelled, the Deferred is cancelled and no addon receives
        // sessionDidStart.
        return ioScope.async {
            // The slot rule allows at most one SSAI addon, so the first match is the only one.
            val ssaiAddon = getAddon<ServerSideAdInsertion>()
            val returnPlayoutResponse = if (ssaiAddon == null)
                playoutResponseData
            else
                runCatching {
                    // Any failure of the SSAI call or of await falls back to the original
                    // response, and so does a null result from the elvis below.
                    ssaiAddon.startSessionAndGetSSAIStreamCdnAsync(playoutResponseData).await()
                }.getOrDefault(playoutResponseData) ?: playoutResponseData

            if (sessionEnded) { // will have been set while ssai awaiting
                // Throwing here cancels the Deferred, so waiting callers see a cancellation and no
                // addon receives sessionDidStart for an already ended session.
                throw CancellationException("Job was cancelled")
            }
            // Buffers the original playout response, not the SSAI one, so addons replayed later
            // receive the data from before SSAI.
            replayBuffer.enqueue(
                AddonReplayableEvent.SessionDidStart(
                    playoutResponseData,
                    assetMetadata
                )
            )

            // When isRetry is true, addons that isAdvertAddon reports, including wrapped ones, are
            // skipped; all other addons receive the SSAI-adjusted response.
            forEachAddon { addon ->
                if (!isRetry || !isAdvertAddon(addon)) {
                    addon.sessionDidStart(returnPlayoutResponse, assetMetadata)
                }
            }

            returnPlayoutResponse
        }
    }

    /**
     * Returns a cold flow that emits exactly one Ready value when collected. The holder is empty
     * when there is no AdvertisingAddon or when it returns null.
     */
    override suspend fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        isDoubleBoxEnabled: Boolean
    ): Flow<AddonManager.AdsFetchProgress> {
        // Runs eagerly when fetchAds is called, before the flow is collected.
        userMetadata?.run { forEachAddon { addon -> addon.updateUserMetadata(userMetadata) } }

        val adBreakResponse = AdBreakResponse(playoutResponse, AdBreakDataHolder.empty())

        return flow<AddonManager.AdsFetchProgress> {
            // The addon's last flag is not a double-box flag (FreewheelAddon reads it as a download,
            // MediaTailorAddon as a refreshed manifest), so isDoubleBoxEnabled is not passed on.
            val adBreakDataHolder = getAddon<AdvertisingAddon>()?.fetchAds(
                userMetadata, sessionData, assetMetadata, playoutResponse, assetId, isPrefetch,
                null, null, null, false, false
            )?.adBreakDataHolder

            emit(
                AddonManager.AdsFetchProgress.Ready(
                    if (adBreakDataHolder != null) adBreakResponse.copy(adBreakDataHolder = adBreakDataHolder)
                    else adBreakResponse
                )
            )
        }.onEach {
            // During collection and before the collector sees the value, every addon receives the
            // breaks filtered for playback start, but only when a ClientSideAdInsertion addon is
            // present.
            if (it is AddonManager.AdsFetchProgress.Ready && getAddon<ClientSideAdInsertion>() != null) {
                dispatchAdBreaksForPlaybackStart(it.adBreakResponse.adBreakDataHolder.adBreaks)
            }
        }
    }
    /**
     * Collects the flow on ioScope and passes the first Ready response to onSuccess.
     */
    override fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        isDoubleBoxEnabled: Boolean,
        onSuccess: (AdBreakResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The catch sits upstream of map and firstOrNull, so an upstream exception goes to
        // onError, the flow completes empty, firstOrNull yields null and onSuccess is skipped. If
        // the scope has been cancelled, neither callback runs.
        ioScope.launch {
            fetchAds(
                userMetadata,
                sessionData,
                assetMetadata,
                playoutResponse,
                assetId,
                isPrefetch,
                isDoubleBoxEnabled
            ).filterIsInstance<AddonManager.AdsFetchProgress.Ready>()
                .catch { onError(it) }
                .map { it.adBreakResponse }
                .firstOrNull()
                ?.run(onSuccess)
        }
    }

    /**
     * Same CSAI dispatch rule as the flow variant; without an AdvertisingAddon it returns an empty
     * holder and still dispatches that empty list to addons when a CSAI addon exists.
     */
    override suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreakDataHolder {
        val abh = getAddon<AdvertisingAddon>()?.fetchAds(vac) ?: AdBreakDataHolder.empty()

        if (getAddon<ClientSideAdInsertion>() != null) {
            dispatchAdBreaksForPlaybackStart(abh.adBreaks)
        }

        return abh
    }

    /**
     * Without a CSAI addon, onSuccess receives an empty holder. Only AdBreakRequestError goes to
     * onError; other exceptions escape to the scope.
     */
    override fun getInstreamCSAIAds(
        params: LiveAdRequestParameters,
        onSuccess: (AdBreakDataHolder) -> Unit,
        onError: (AdBreakRequestError) -> Unit
    ) {
        ioScope.launch {
            val csaiAddon = getAddon<ClientSideAdInsertion>()
            if (csaiAddon == null) {
                onSuccess(AdBreakDataHolder.empty())
            } else {
                try {
                    val adBreaks = csaiAddon.getInstreamCSAIAds(params)
                    onSuccess(adBreaks)
                } catch (error: AdBreakRequestError) {
                    onError(error)
                }
            }
        }
    }

    override suspend fun getInstreamCSAIAds(params: LiveAdRequestParameters) =
        // Runs the request on the background scope.
        withContext(ioScope.coroutineContext) {
            getAddon<ClientSideAdInsertion>()?.getInstreamCSAIAds(params) ?: AdBreakDataHolder.empty()
        }

    override fun getSSAIAdverts(): List<AdBreakData> {
        // Always returns an empty list.
        return emptyList()
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // Live callbacks go to every AdvertisingAddon first; the report variant follows only if
        // maybeReportAdEvent allows it for this break.
        forEachAdListenerAddon {
            it.onAdBreakStarted(adBreak)
        }
        maybeReportAdEvent(adBreak) { onReportAdBreakStarted(adBreak) }
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        forEachAdListenerAddon {
            it.onReportAdBreakStarted(adBreak)
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Each ad start replaces the dispatcher, so a previous ad that never received onAdEnded
        // loses its pending completion event.
        adQuartileEventDispatcher = AdQuartileEventDispatcher(adData.duration)

        forEachAdListenerAddon {
            it.onAdStarted(adData, adBreak)
        }
        maybeReportAdEvent(adBreak) { onReportAdStarted(adData, adBreak) }
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        forEachAdListenerAddon {
            it.onReportAdStarted(adData, adBreak)
        }
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        forEachAdListenerAddon {
            it.onAdSkipped(adData, adBreak)
        }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        forEachAdListenerAddon {
            it.onAdBreakDataReceived(adBreaks)
        }
    }
    override fun onSSAISessionReleased() {
        forEachAddon { it.onSSAISessionReleased() }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // The completion quartile is sent before the addons' onAdEnded; clearing the dispatcher
        // afterwards means later position updates fire no quartiles.
        adQuartileEventDispatcher?.dispatchCompletionEvent(::dispatchOnQuartileReached, adData, adBreak)
        adQuartileEventDispatcher = null

        forEachAdListenerAddon {
            it.onAdEnded(adData, adBreak)
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        forEachAdListenerAddon {
            it.onAdBreakEnded(adBreak)
        }
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        forEachAdListenerAddon {
            it.onAdError(error, adData, adBreak)
        }
    }

    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        // Quartile callbacks fire before the addons receive the position update for the same tick.
        adQuartileEventDispatcher?.dispatchEventOnce(adPosition, ::dispatchOnQuartileReached, adData, adBreak)

        forEachAdListenerAddon {
            it.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
        }
    }

    override fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData) {
        forEachAddon { it.onNonLinearAdStarted(nonLinearAdData) }
    }

    override fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData) {
        forEachAddon { it.onNonLinearAdShown(nonLinearAdData) }
    }

    override fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData) {
        forEachAddon { it.onNonLinearAdEnded(nonLinearAdData) }
    }

    override fun onCompanionAdStarted(adData: CompanionAdData, adBreak: CompanionAdBreakData) {
        // Shares the single dispatcher field with linear ads, so a companion start replaces any
        // linear ad's dispatcher.
        adQuartileEventDispatcher = AdQuartileEventDispatcher(adData.durationInSeconds.toLong())

        forEachAdListenerAddon {
            it.onCompanionAdStarted(adData, adBreak)
        }
    }

    override fun onCompanionAdEnded(adData: CompanionAdData, adBreak: CompanionAdBreakData) {
        // Companion completion uses the companion quartile path, which has no report variant.
        adQuartileEventDispatcher?.dispatchCompanionCompletionEvent(::dispatchCompanionOnQuartileReached, adData, adBreak)
        adQuartileEventDispatcher = null

        forEachAdListenerAddon {
            it.onCompanionAdEnded(adData, adBreak)
        }
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { it.onCompanionAdBreakStarted(companionAdBreakData) }
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { it.onCompanionAdBreakShown(companionAdBreakData) }
    }

    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { it.onCompanionAdBreakEnded(companionAdBreakData) }
    }

    override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        forEachAdListenerAddon {
            it.onCompanionAdBreakCurrentTimeChanged(
                companionAdPosition,
                companionAdBreakPosition,
                companionAdData,
                companionAdBreakData
            )
        }
    }

    override fun onAddonError(error: AddonError) {
        // Buffered so that advert addons initialised later receive it through replayEvents.
        replayBuffer.enqueue(AddonReplayableEvent.AddonError(error))
        forEachAddon { it.onAddonError(error) }
    }

    override fun onAddonErrorResolved(error: AddonError) {
        // Buffered like errors, but replayEvents has no branch for this event, so it is never
        // replayed.
        replayBuffer.enqueue(AddonReplayableEvent.AddonErrorResolved(error))
        forEachAddon { it.onAddonErrorResolved(error) }
    }

    override fun nativePlayerWillPlay() {
        forEachAddon { it.nativePlayerWillPlay() }
    }

    override fun nativePlayerWillPause() {
        forEachAddon { it.nativePlayerWillPause() }
    }

    override fun nativePlayerWillStop() {
        // Set before the fan-out, even if that fan-out is deferred to ioScope.
        receivedNativePlayerWillStop = true
        forEachAddon { it.nativePlayerWillStop() }
    }

    override fun nativePlayerIsBuffering() {
        forEachAddon { it.nativePlayerIsBuffering() }
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        forEachAddon { it.nativePlayerWillSeek(positionInMs) }
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        forEachAddon { it.nativePlayerDidSeek(positionInMs) }
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        forEachAddon { it.nativePlayerVolumeDidChange(volume) }
    }

    override fun nativePlayerWillSetAudioTrack() {
        forEachAddon { it.nativePlayerWillSetAudioTrack() }
    }

    override fun nativePlayerDidSetAudioTrack(audioTrack: CommonAudioTrackMetadata) {
        forEachAddon { it.nativePlayerDidSetAudioTrack(audioTrack) }
    }

    override fun nativePlayerDidSetTextTrack(textTrack: CommonTextTrackMetadata?) {
        forEachAddon { it.nativePlayerDidSetTextTrack(textTrack) }
    }

    override fun nativePlayerDidError(playerError: CommonPlayerError) {
        forEachAddon { it.nativePlayerDidError(playerError) }
    }

    override fun nativePlayerDidWarning(playerWarning: CommonPlayerWarning) {
        forEachAddon { it.nativePlayerDidWarning(playerWarning) }
    }

    override fun sessionWillEnd() {
        forEachAddon { it.sessionWillEnd() }
    }

    override fun onSessionKilled() {
        // All three end variants share sessionDidEnd and differ only in the addon callback.
        sessionDidEnd { it.onSessionKilled() }
    }

    override fun onSessionErrored() {
        sessionDidEnd { it.onSessionErrored() }
    }

    override fun onSessionEndAfterContentFinished() {
        sessionDidEnd { it.onSessionEndAfterContentFinished() }
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        forEachAddon { it.onSessionVideoStartUpTimeGathered(times) }
    }

    override fun onStartupOptionsChanged(options: Map<String, Any?>) {
        forEachAddon { it.onStartupOptionsChanged(options) }
    }

    override fun onPositionDiscontinuity(reason: String?) {
        forEachAddon { it.onPositionDiscontinuity(reason) }
    }

    override fun onBookmarkSet(positionInMs: Long?) {
        forEachAddon { it.onBookmarkSet(positionInMs) }
    }

    override fun onAdCueProcessed(adCue: AdCue) {
        forEachAddon { it.onAdCueProcessed(adCue) }
    }

    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        forEachAddon { it.onEndOfEventMarkerReceived(markerPositionInMillis) }
    }

    /**
     * Addons are notified first, then the error dispatcher is cleared and ioScope is cancelled.
     * That cancellation stops deferred fan-outs and pending sessionDidStart or fetchAds work, and
     * anything later routed through ioScope does not run for this instance.
     */
    private fun sessionDidEnd(addonEndBlock: (Addon) -> Unit) {
        forEachAddon { addonEndBlock(it) }
        addonErrorDispatcher.clear()
        // Set before the scope is cancelled, so a sessionDidStart coroutine that resumes after the
        // SSAI await sees it and throws.
        sessionEnded = true
        ioScope.cancel()
    }

    override fun onPinDecisionRequired() {
        forEachAddon { it.onPinDecisionRequired() }
    }

    override fun onPinDecisionHandled() {
        forEachAddon { it.onPinDecisionHandled() }
    }

    override fun userInputWaitStarted() {
        forEachAddon { it.userInputWaitStarted() }
    }

    override fun userInputWaitEnded() {
        forEachAddon { it.userInputWaitEnded() }
    }

    override fun skipCurrentAdBreak() {
        forEachAddon { it.skipCurrentAdBreak() }
    }

    override fun bitrateChanged(bitrateBps: Int) {
        forEachAddon { it.bitrateChanged(bitrateBps) }
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        forEachAddon { it.onDroppedFrames(droppedFrames) }
    }

    override fun frameRateChanged(frameRate: Float) {
        forEachAddon { it.frameRateChanged(frameRate) }
    }

    override fun liveEdgeDeltaUpdated(liveEdgeDelta: Long) {
        forEachAddon { it.onLiveEdgeDeltaUpdated(liveEdgeDelta) }
    }

    override fun playbackDurationChanged(durationInMilliseconds: Long) {
        forEachAddon { it.durationChanged(durationInMilliseconds) }
    }

    override fun playbackSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        forEachAddon { it.seekableRangeChanged(rangeInMilliseconds) }
    }

    override fun playbackCurrentTimeChanged(
        currentTimeInMillis: Long,
        currentTimeWithoutSSAIinMillis: Long?
    ) {
        forEachAddon {
            it.playbackCurrentTimeChanged(currentTimeInMillis)
            currentTimeWithoutSSAIinMillis?.let { t -> it.playbackCurrentTimeChangedWithoutSSAI(t) }
        }
    }

    override fun onTimedMetaData(timedMetaData: CommonTimedMetaData) {
        forEachAddon { it.onTimedMetaData(timedMetaData) }
    }

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {
        forEachAddon { it.onCdnSwitched(failoverUrl, failoverCdn, error) }
    }

    /**
     * Delegates to the single AdBreakPolicyAddon; without one, no breaks are enforced.
     */
    override fun getEnforcedBreaksForSeeking(
        seekStartMs: Long,
        seekEndMs: Long,
        adBreaks: List<AdBreakData>
    ): List<AdBreakData> =
        getAddon<AdBreakPolicyAddon>()?.getEnforcedBreaksForSeeking(seekStartMs, seekEndMs, adBreaks) ?: emptyList()

    /**
     * Without an AdBreakPolicyAddon, both overloads return false.
     */
    override fun shouldSkipWatchedAdBreaks(): Boolean = getAddon<AdBreakPolicyAddon>()?.shouldSkipWatchedAdBreaks() ?: false

    override fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean =
        getAddon<AdBreakPolicyAddon>()?.shouldSkipWatchedAdBreaks(playbackType) ?: false

    /**
     * Without a policy addon this yields an empty list, so dispatchAdBreaksForPlaybackStart then
     * passes empty lists.
     */
    override fun getEnforcedBreaksForPlaybackStart(startTimeMs: Long, adBreaks: List<AdBreakData>): List<AdBreakData> =
        getAddon<AdBreakPolicyAddon>()?.getEnforcedBreaksForPlaybackStart(startTimeMs, adBreaks) ?: emptyList()

    override fun onScreenStateChanged(screenState: ScreenState) {
        forEachAddon { it.onScreenStateChanged(screenState) }
    }

    override fun onExternalPlaybackStarted(screen: ExternalDisplayType) {
        forEachAddon { it.onExternalPlaybackStarted(screen) }
    }

    override fun onExternalPlaybackEnded(screen: ExternalDisplayType) {
        forEachAddon { it.onExternalPlaybackEnded(screen) }
    }

    override fun onExternalDisplayDetectedError(displayProperties: DisplayProperties) {
        forEachAddon { it.onExternalDisplayDetectedError(displayProperties) }
    }

    override fun notifyAdvertisingWasDisabled(reason: AdvertisingDisabledReason) {
        forEachAddon { it.notifyAdvertisingWasDisabled(reason) }
    }

    override fun sessionWillRetry(error: CommonPlayerError) {
        // afterAll runs inside the same lock right after every addon has been told. Advert addons,
        // including wrapped ones, are therefore removed without racing another iteration.
        forEachAddon(afterAll = {
            currentSession.addons.removeAll { addon ->
                // advert addons are not kept across a retry
                isAdvertAddon(addon)
            }
        }) {
            it.sessionWillRetry(error)
        }
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: RetryMode
    ) {
        // Advert addons are skipped, matching the removal done in sessionWillRetry.
        forEachAddon { addon ->
            if (!isAdvertAddon(addon)) {
                addon.sessionDidRetry(playoutResponseData, assetMetadata, mode)
            }
        }
    }

    override fun sessionFailedToRetry(error: CommonPlayerError) {
        forEachAddon { it.sessionFailedToRetry(error) }
    }

    override fun onStartupMilestone(milestone: StartupMilestone) {
        forEachAddon { it.onStartupMilestone(milestone) }
    }

    override fun onUpdateDeviceContext(deviceContext: DeviceContext) {
        // Only addons that implements() reports as UpdatableDeviceContextAddon are updated.
        forEachAddon { addon ->
            if (isUpdatableDeviceContextAddon(addon)) {
                (addon as UpdatableDeviceContextAddon).updateDeviceContext(deviceContext)
            }
        }
    }

    private fun replayEvents(addon: Addon) {
        // Walks the buffered events in order. SessionDidStart goes only to addons that are not
        // AdvertisingAddon, configuration updates only to AdvertisingConfigAddon, and errors to
        // every addon; any other event kind is ignored.
        replayBuffer.forEach {
            when (it) {
                is AddonReplayableEvent.SessionDidStart -> {
                    if (addon !is AdvertisingAddon) {
                        addon.sessionDidStart(
                            it.playoutResponseData,
                            it.assetMetadata
                        )
                    }
                }

                is AddonReplayableEvent.UpdateAdvertisingConfiguration -> {
                    if (addon is AdvertisingConfigAddon) {
                        addon.updateAdvertisingConfiguration(
                            it.strategy,
                            it.ssaiConfiguration
                        )
                    }
                }

                is AddonReplayableEvent.AddonError -> {
                    addon.onAddonError(it.error)
                }

                else -> Unit
            }
        }
    }

    override fun onDeviceHealthUpdate(deviceHealth: DeviceHealth) {
        forEachAddon { addon -> addon.onDeviceHealthUpdate(deviceHealth) }
    }

    // Prefetch
    override fun resetPrefetchBuffers() {
        // Clears the buffer so events captured during an earlier prefetch are not replayed to
        // addons created later.
        replayBuffer.reset()
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any?>) {
        forEachAddon { it.reportPlayerNetworkAccessEvent(reportedMetrics) }
    }

    override fun userAgentDidChange(userAgent: String) {
        forEachAddon { it.userAgentDidChange(userAgent) }
    }

    override fun onVideoQualityCapRequested(cap: VideoQualityCapEvent) {
        forEachAddon { it.onVideoQualityCapRequested(cap) }
    }
    override fun onVideoQualityCapApplied(cap: VideoQualityCapEvent) {
        forEachAddon { it.onVideoQualityCapApplied(cap) }
    }

    override fun videoSizeChanged(width: Int, height: Int) {
        forEachAddon { it.videoSizeChanged(width, height) }
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: CommonAdaptiveTrackSelectionInfo) {
        forEachAddon { it.onAdaptiveTrackSelectionInfoChanged(info) }
    }

    /**
     * Always returns null.
     */
    override fun getExpectedTimedID3Tags(): List<String>? = null

    override fun handleManifestAdsData(mtManifestAds: List<ManifestAdData>, fromPrefetch: Boolean) {
        forEachAddon { (it as? ServerSideAdInsertion)?.handleManifestAds(mtManifestAds, fromPrefetch) }
    }

    override fun onReportAdQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        // Sends the report variant straight to every AdQuartileListener, with none of the gating
        // that dispatchOnQuartileReached applies.
        getAddons<AdQuartileListener>()
            .forEach {
                it.onReportQuartileReached(quartile, adData, adBreak)
            }
    }

    /**
     * Core fan-out. Under the currentSession lock, it runs action for each addon in insertion
     * order and then runs afterAll, so afterAll sees the list only after every action has
     * finished.
     */
    private fun forEachAddon(afterAll: () -> Unit = {}, action: (Addon) -> Unit) {
        val block = {
            synchronized(currentSession) {
                currentSession.addons.forEach(action)
                afterAll()
            }
        }
        // Example: if thread A is inside initializationBlock and thread B calls
        // nativePlayerWillPlay, B returns at once and the launched coroutine dispatches after A
        // releases the lock; with no init block running, B dispatches on its own thread.
        if (isInitBlockRunning) ioScope.launch { block() }
        else block()
    }

    /**
     * The flag is raised before the lock is taken and cleared in finally, so deferral stops even
     * if the block throws.
     */
    private fun initializationBlock(block: () -> Unit) {
        try {
            isInitBlockRunning = true
            synchronized(currentSession) {
                block()
            }
        } finally {
            isInitBlockRunning = false
        }
    }

    /**
     * The when branches are checked in order, so an addon of several single-slot types is tested
     * only against its first match. getAddon tests stored objects, so a wrapped addon fills a slot
     * only if the mediator itself has that type.
     */
    private fun isAddonSlotOccupied(addon: Addon) = when (addon) {
        is ServerSideAdInsertion -> getAddon<ServerSideAdInsertion>() != null
        is AdvertisingAddon -> getAddon<AdvertisingAddon>() != null
        is AdBreakPolicyAddon -> getAddon<AdBreakPolicyAddon>() != null
        else -> false // others, or have multiple vacancies
    }

    /**
     * Each listener receives the live quartile, then the report variant when maybeReportAdEvent
     * allows it; the gate is checked again for each listener.
     */
    private fun dispatchOnQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        getAddons<AdQuartileListener>()
            .forEach {
                it.onQuartileReached(quartile, adData, adBreak)
                maybeReportAdEvent(adBreak) { it.onReportQuartileReached(quartile, adData, adBreak) }
            }
    }

    /**
     * Companion quartiles have no report variant and no gating.
     */
    private fun dispatchCompanionOnQuartileReached(quartile: Quartile, companionAdData: CompanionAdData, companionAdBreak: CompanionAdBreakData) {
        getAddons<AdQuartileListener>()
            .forEach {
                it.onCompanionQuartileReached(quartile, companionAdData, companionAdBreak)
            }
    }

    /**
     * Called only when a CSAI addon exists. The enforced list is computed once per addon using
     * contentStartTimeMs at dispatch time; example: with no AdBreakPolicyAddon, each addon
     * receives an empty list.
     */
    private fun dispatchAdBreaksForPlaybackStart(adBreaks: List<AdBreakData>) {
        forEachAddon {
            it.onAdBreaksForPlaybackStartReceived(
                getEnforcedBreaksForPlaybackStart(
                    contentStartTimeMs,
                    adBreaks
                )
            )
        }
    }

    /**
     * Checks if the given addon is an advertising addon or an ad break policy addon.
     * Note: an addon wrapped in an [AddonMetadataMediator] is checked by the addon it wraps.
     */
    private fun isAdvertAddon(addon: Addon) =
        addon.implements(AdvertisingAddon::class) || addon.implements(AdBreakPolicyAddon::class)

    /**
     * Checks if the given addon is an updatable device context addon
     */
    private fun isUpdatableDeviceContextAddon(addon: Addon) =
        addon.implements(UpdatableDeviceContextAddon::class)

    /**
     * Checks if a given addon is an instance of a given class, taking wrapped addons into consideration
     */
    private fun Addon.implements(clazz: KClass<*>): Boolean = when {
        clazz.isInstance(this) -> true
        // Unwraps only one level, through the mediator's addon property.
        this is AddonMetadataMediator -> clazz.isInstance(this.addon)
        else -> false
    }

    /**
     * Returns the first match in insertion order. It reads the list directly rather than through
     * forEachAddon, so it runs on the caller's thread even during an init block.
     */
    private inline fun <reified T> getAddon(): T? = currentSession.addons.asSequence().mapNotNull { it as? T }.firstOrNull()

    /**
     * A lazy sequence, evaluated only when the caller iterates it.
     */
    private inline fun <reified T> getAddons(): Sequence<T> = currentSession.addons.asSequence().mapNotNull { it as? T }

    /**
     * Reporting happens when an AdvertisingAddon is present or isVamPreroll is true for the break;
     * all callers shown here pass a non-null break.
     */
    private fun maybeReportAdEvent(adBreak: AdBreakData?, onReportAdEvent: () -> Unit) {
        val advertAddon = getAddon<AdvertisingAddon>()
        val shouldReportAdEvent = advertAddon != null || adBreak?.isVamPreroll() == true
        if (shouldReportAdEvent) {
            onReportAdEvent()
        }
    }

    /**
     * Reaches every addon whose stored object is an AdListener (advertising addons, analytics
     * addons and metadata mediators). It skips forEachAddon, so there is no lock and no deferral
     * during an init block.
     */
    private fun forEachAdListenerAddon(action: (AdListener) -> Unit) {
        getAddons<AdListener>().forEach { action(it) }
    }

    /**
     * Only AddonWithMetadata addons are wrapped; all others are returned unchanged.
     */
    private fun Addon.withMetadataMediation(): Addon =
        if (this is AddonWithMetadata<*>) {
            @Suppress("UNCHECKED_CAST")
            AddonMetadataMediator(this as AddonWithMetadata<Any?>)
        } else {
            this
        }
}
