/*
 * Routes a playback session's ad events and session responses to the parties that need them. Ad
 * break data, ad break start and end, and per-ad events are each forwarded to the addon manager,
 * to ad listeners (posted to the main thread) and, for break boundaries and live SSAI data, to the
 * player engine item. The received ad breaks, their non-empty subset, the live preroll breaks and
 * the inAdBreak, hasLivePreroll and ssaiReleased flags are shared by these handlers. Precursor
 * errors, PIN requests and metalist events are handled separately. sessionItem and options must be
 * assigned before any handler reads them.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.ads.filterNonEmpty
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PinRequiredInfo
import com.sky.core.player.sdk.data.PinResponseCompletable
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.liveactions.CdnMetalistEvent
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.liveactions.toCommonPlayerError
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.CvsdkLivePrerollUtil
import com.sky.core.player.sdk.util.ThreadScope

/**
 * The view, capabilities and startup timer are resolved from their Lazy wrappers on first access
 * through the delegated properties below, not at construction.
 */
class SessionControllerImpl(
    videoViewLazy: Lazy<VideoPlayerView>,
    sessionCapabilitiesLazy: Lazy<Capabilities>,
    videoStartupTimerLazy: Lazy<VideoStartupTimer>,
    private val configuration: Configuration,
    private val sessionPrecursor: SessionPrecursor,
    private val threadScope: ThreadScope
) : SessionControllerInternal, PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider {

    companion object

    /**
     * Set only when live preroll ad break data arrives before the state machine has entered the
     * playing state.
     */
    private var hasLivePreroll = false
    private var inAdBreak = false
    private var isCSAIEnabled = false
    /**
     * While true, ad break data that is not a live preroll is dropped without storing it or
     * notifying anyone.
     */
    private var ssaiReleased = false
    /**
     * Reading this before assignment throws, and most handlers read its assetType.
     */
    private lateinit var sessionItem: SessionItem
    private lateinit var options: SessionOptions
    private val sessionCapabilities: Capabilities by sessionCapabilitiesLazy
    private val tag: String = javaClass.simpleName
    /**
     * The most recently accepted ad break list; the one received before it is passed to
     * copyStatusFrom for each new list.
     */
    private var adBreaks: List<AdBreakData> = emptyList()
    private var nonEmptyAdBreaks: List<AdBreakData> = emptyList()
    private var livePrerollAdBreaks: List<AdBreakData> = emptyList()
    private val videoStartupTimer: VideoStartupTimer by videoStartupTimerLazy
    /**
     * Collected across all ad break data updates, with no two entries sharing an identifier.
     */
    private val nonLinearAds = mutableListOf<NonLinearAdData>()
    /**
     * When null, PIN requests reach no listener.
     */
    private var sessionEventListenerWrapper: SessionEventListener? = null
    private val videoView: VideoPlayerView by videoViewLazy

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
        holder.nonLinearAds.forEach {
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
                    PlaybackType.isLive(sessionItem.assetType) -> unnormaliseSSAIAdBreaksToContentTime(nonEmptyAdBreaks)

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
                    warnAboutUnexpectedLivePrerollCasesIfAny(adBreaks)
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
        val matchingAdBreak = getMatchingAdBreakFromPrivateState(adBreak)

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
        val privateAdBreak = getMatchingAdBreakFromPrivateState(adBreak)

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
            forEachAdListener { it.onAdError(error, adData, getMatchingAdBreakFromPrivateState(adBreak)) }
        }

        addonManager.onAdError(
            error,
            adData,
            getMatchingAdBreakFromPrivateState(adBreak)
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
                val matchingAdBreak = getMatchingAdBreakFromPrivateState(adBreak)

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

    fun handleMetalistServiceEvent(event: CdnMetalistEvent) {
        when (event) {
            is CdnMetalistEvent.Success -> {
                CvLog.d(tag) { "Metalist service event received: $event" }

                // Every live event in a successful response is registered as a cue.
                event.liveEvents.forEach { registerCue(it) }
                // The cap instructions set video quality only when the CDN bitrate cap option is
                // off and the None live actions configuration reports itself enabled for the
                // session's configuration.
                if (options.enableCdnBitrateCap.not() && LiveActionsConfiguration.None.isEnabled(options.liveActionsConfiguration)) {
                    setVideoQualityFromCapInstructions(event.capInstructions)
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
                    { pin -> sessionPrecursor.submitPin(pin) },
                    { sessionPrecursor.cancelPinRequest() },
                    { error -> playbackError(error) }
                )
            )
        }
    }
}
