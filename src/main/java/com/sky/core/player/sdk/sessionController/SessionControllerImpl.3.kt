package com.sky.core.player.sdk.sessionController

import android.app.Activity
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.DisplayProperties
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.AdStateCode
import com.sky.core.player.sdk.common.areAdBreaksImminent
import com.sky.core.player.sdk.common.areAdBreaksRecent
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.ErrorCodeBuilder
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.PlayerErrorChecker
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.liveactions.CdnMetalistService
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.sessionController.fsm.StateMachine
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.trackselection.VideoQualityCap.DrmCapabilityVideoQualityCap
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityChecker
import kotlin.jvm.functions.Function0
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Controls one playback session and acts as listener for the player engine item, the buffering
 * timer, the addon manager and cue lookups. sessionItem and options are vars, so checks that read
 * them use their current values. Dependencies declared with "by instance()" are resolved on first
 * use, while those taken through direct.instance() are resolved when the object is built.
 */
internal class SessionControllerImpl(
    private var sessionItem: SessionItem,
    private var options: SessionOptions,
    private val sessionMetadata: SessionMetadata,
    private val sessionInjector: DIAware
) : SessionControllerInternal, PlayerEngineItemListener, BufferingTimer.Listener, AddonManagerDelegate,
    CvCueProvider {

    private val internetConnectivityChecker: InternetConnectivityChecker by sessionInjector.instance()
    /**
     * Runs the connectivity check in catchConnectivityError away from the main thread before the
     * result is handed back to the main dispatcher.
     */
    private val asyncCoroutineScope: CoroutineScope = sessionInjector.direct.instance()

    private val sessionPrecursor: SessionPrecursor = sessionInjector.direct.instance()
    private val tag: String = javaClass.simpleName

    /**
     * Ad breaks used for error codes and as a loading fallback;
     * getAdBreaksForLoadingPlayerEngineItem picks livePrerollAdBreaks over these whenever that
     * list is not empty.
     */
    private var adBreaks: List<AdBreakData> = emptyList()
    private var livePrerollAdBreaks: List<AdBreakData> = emptyList()
    /**
     * Iterated only while holding its own lock in forEachAdListener, so other code touching it
     * should hold the same lock.
     */
    private val adListeners: MutableList<AdListener> = mutableListOf()

    private val configuration: Configuration = sessionInjector.direct.instance()

    private val bufferingTimer: BufferingTimer by sessionInjector.instance()

    private val bookmarkService: BookmarkService by sessionInjector.instance()

    private val threadScope: ThreadScope = sessionInjector.direct.instance()

    private val checkMainThreadOrRaiseException: Function0<Unit> by sessionInjector.instance()

    private val playheadTriggerController: PlayheadTriggerController by sessionInjector.instance()

    private val cvCueTriggerController: CvCueTriggerController by sessionInjector.instance()

    /**
     * lateinit, so calcSleRetryPosition and calcNonLiveEdgeSleRetryPosition throw
     * UninitializedPropertyAccessException if called before it is assigned.
     */
    private lateinit var currentSeekableTimeRange: SeekableTimeRange

    private val clock: Clock by sessionInjector.instance()

    private val sessionRetryCache: SessionRetryCache = sessionInjector.direct.instance()

    private val playerErrorChecker: PlayerErrorChecker by sessionInjector.instance()

    private val cdnCapInstructionsService: CdnCapInstructionsService by sessionInjector.instance()

    private val cdnMetalistService: CdnMetalistService by sessionInjector.instance()

    private val machine: StateMachine by sessionInjector.instance()

    private val hostActivity: Activity by sessionInjector.instance()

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
        val liveSubduingTimeMs = currentSeekableTimeRange.start - playerEngineItem.liveSeekableStartAdjustment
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
                reportConnectivityError(isConnected, sessionError = error)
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
        else -> getSSAIdBreaks()
    }

    /**
     * Read from sessionPrecursor on every access rather than stored.
     */
    private val addonManager: AddonManager
        get() = sessionPrecursor.addonManager

    private val assetMetadata: AssetMetadata
        get() = sessionMetadata.assetMetadata

    private fun getFormattedErrorCode(baseErrorCode: String, contentPositionInMilliseconds: Long? = null): String =
        ErrorCodeBuilder(baseErrorCode)
            .withAdState(
                when {
                    // Checked in order: inside a break, then a break within preAdBreakThreshold
                    // ahead, then one within postAdBreakThreshold behind, otherwise main content.
                    inAdBreak -> AdStateCode.Advert
                    areAdBreaksImminent(
                        adBreaks,
                        contentPositionInMilliseconds,
                        preAdBreakThreshold
                    ) -> AdStateCode.PreAdBreak

                    areAdBreaksRecent(
                        adBreaks,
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
        get() = playerEngineItem.currentPositionInMilliseconds


    /**
     * Stays null until the playerEngineItem getter first runs.
     */
    private var playerEngineItemOrNull: PlayerEngineItem? = null
    /**
     * Chooses which list getMatchingAdBreakFromPrivateState searches.
     */
    private var hasLivePreroll = false
    private var inAdBreak = false
    /**
     * When true, adBreaks are used to load the item if there are no live preroll breaks.
     */
    private var isCSAIEnabled = false

    companion object
}
