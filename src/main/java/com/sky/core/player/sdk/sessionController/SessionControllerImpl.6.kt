/*
 * Manages one playback session. It re-sends the precursor (playout) request after PIN outcomes,
 * sends OVP and player errors to connectivity handling, non-fatal reporting or the error state,
 * and rebuilds the session for a retry. It also writes bookmarks, offers non-linear ads, reports
 * track changes to addons and applies video quality caps. Player, listener and bookmark work goes
 * through threadScope.postInMainThreadIfNeeded, while precursor requests are launched on
 * asyncCoroutineScope. These paths share mutable fields such as sessionItem, options, inAdBreak
 * and the track caches, and they move the session forward through machine.currentState
 * transitions.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManager
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Acts as the listener for the player engine item, the buffering timer and the addon manager, and
 * as the cue provider, so callbacks from all of these come back into this one object and its
 * shared fields.
 */
class SessionControllerImpl(
    private val sessionMetadata: SessionMetadata,
    private var options: SessionOptions,
    private val threadScope: ThreadScope,
    private val sessionPrecursor: SessionPrecursor,
    private val sessionRetryCache: SessionRetryCache,
    private val sessionContentManager: SessionContentManager,
    private val videoQualityCapSelector: VideoQualityCapSelector,
    private val videoQualityCapAnalyticsManager: VideoQualityCapAnalyticsManager,
    private val isAdInsertionEnabled: Boolean,
    private val asyncCoroutineScope: CoroutineScope,
    ) : SessionControllerInternal, PlayerEngineItemListener, BufferingTimer.Listener, AddonManagerDelegate, CvCueProvider {

    private var sessionEventListenerWrapper: SessionEventListener? = null
    /**
     * Reset to false on every retry, so the new attempt handles manifest ads again.
     */
    private var handledManifestAdsEvent: Boolean = false
    /**
     * Passed to makeSessionOptions when SSAI ad breaks are applied, so playout starts from this
     * bookmark.
     */
    private var playoutResponseBookmarkMs: Long? = null

    private var sessionItem: SessionItem? = null
    private var playerEngineItemOrNull: PlayerEngineItem? = null
    /**
     * Holds 0 until the first retry, then the clock time at which the latest retry started.
     */
    private var lastRetryAttempt = 0L
    /**
     * When non-null, replaces the autoPlay value of the options built in
     * sanitiseManifestAdsBreaks. When null, those options keep their own value.
     */
    private var overrideAutoPlay: Boolean? = null

    //Timeline stuff
    private var currentSeekableTimeRange: SeekableTimeRange = SeekableTimeRange(0L, 0L)
    /**
     * While true, non-linear ads are not offered. Its value is captured before a retry and passed
     * into the rebuilt options.
     */
    private var inAdBreak = false
    private var ssaiReleased = false
    /**
     * Last audio track reported to addons. It is compared by id so that a repeated track is not
     * reported twice.
     */
    private var playingAudioTrack: AudioTrackMetaData? = null
    private var selectedTextTrack: TextTrackMetaData? = null
    /**
     * Lets the first text track report go through, even when that track is null.
     */
    private var selectedTextTrackHasBeenSet: Boolean = false

    /**
     * Ad breaks handed to the player engine item when manifest SSAI breaks are applied.
     */
    private var nonEmptyAdBreaks: List<AdBreakMetadata> = emptyList()
    /**
     * Scanned in order; only the first entry whose status is Unwatched is offered.
     */
    private val nonLinearAds = mutableListOf<NonLinearAdData>()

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
        // startPlayoutNow is false, so the precursor response is only requested here and playout
        // does not begin at once.
        asyncCoroutineScope.launch {
            sessionPrecursor.requestPrecursorResponse(
                sessionItem = sessionItem!!,
                requestParams = OVPRequestParams(
                    pinAttempt = machine.pinAttempts,
                    journeyContext = resolveJourneyContext(),
                    cdn = sessionRetryCache.currentCdn,
                ),
                startPlayoutNow = false,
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
                requestParams = OVPRequestParams(
                    pinAttempt = machine.pinAttempts,
                    journeyContext = resolveJourneyContext(),
                    cdn = sessionRetryCache.currentCdn
                ),
                startPlayoutNow = false
            )
        }
    }

    private fun ovpErrorOccurred(exception: OvpException) {
        // The error code is formatted before any handling, so both branches below see the
        // app-level code.
        val appDomainException = exception.copy(errorCode = getFormattedErrorCode(exception.errorCode))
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
                        errorCode = "OEC",
                        humanReadableErrorMessage = exception.message ?: "Unknown OVP error occurred",
                        originalError = exception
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
            machine.setLastKnownPlaybackPosition(position = timeToResumeMs)
            // Captured so that the rebuilt options can take into account whether playback was
            // inside an ad break.
            val wasInAdBreakPrior = inAdBreak
            val seekQueueItem = (playerEngineItemOrNull as? PlayerEngineItemInternal)
                ?.let { internal -> internal.nextSeekQueueItem() }
            val exceptionWithErrorCode = appDomainException.withErrorCode(isSwitchingCdn = false)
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
                exception = appDomainException,
                timeToResumeMs = timeToResumeMs,
                wasInAdBreakPrior = wasInAdBreakPrior,
                nextSeekQueueItem = seekQueueItem,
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
                retrySessionWork()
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
            getSSAIdBreaks()
        )

        // For example, if overrideAutoPlay is false, playback will not auto-start even when
        // newOptions.autoPlay is true. If it is null, newOptions.autoPlay stays unchanged.
        newOptions.autoPlay = overrideAutoPlay ?: newOptions.autoPlay

        threadScope.postInMainThreadIfNeeded { ssaiPlayoutStartAction(playerEngineItem, newOptions) }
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
                timeToCommitMs = endOfStreamBookmark,
                callback = Completable(
                    onSuccess = EndOfStreamBookmarkSuccess,
                    onFailure = EndOfStreamBookmarkFailure(this)
                )
            )
            notifyOnBookmarkSet(bookmarkMs = endOfStreamBookmark)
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
                timeToCommitMs = timeToCommitMs,
                callback = Completable(
                    onSuccess = MidStreamBookmarkSuccess(this),
                    onFailure = MidStreamBookmarkFailure(this)
                )
            )
            notifyOnBookmarkSet(bookmarkMs = timeToCommitMs)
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

    private fun setVideoQualityCap(cap: InternalQualityCap, origin: CapOrigin) {
        // The cap request is recorded for analytics only before the selector is initialised. The
        // cap itself is always passed to the selector.
        if (!videoQualityCapSelector.isInitialised) {
            videoQualityCapAnalyticsManager.onCapRequested(cap, origin)
        }

        videoQualityCapSelector.setCap(cap, origin)
    }
}
