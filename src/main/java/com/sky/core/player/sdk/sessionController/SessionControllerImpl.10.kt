/*
 * Runs one playback session: it builds a session item from the asset and options, requests the
 * precursor on an IO coroutine, and then turns player-engine callbacks into state-machine events,
 * addon notifications and listener calls. Work that touches the engine item or the views goes
 * through threadScope.postInMainThreadIfNeeded, while the retry cache, the addons and the CDN
 * services are updated on the calling thread. The retry cache records the chosen audio, subtitle,
 * volume and CDN. start must run after the lateinit collaborators are assigned, and shutdown tears
 * everything down.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.PlayerWarning
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.trackselection.CapOrigin
import com.sky.core.player.sdk.trackselection.InternalQualityCap
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.util.ThreadScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Acts as the engine-item listener, buffering-timer listener and addon-manager delegate for one
 * session, and passes every CvCueProvider call on to the given cvCueProvider.
 */
internal class SessionControllerImpl(
    asset: PlayableAsset,
    options: SessionOptions,
    cvCueProvider: CvCueProvider,
) : SessionControllerInternal,
    PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider by cvCueProvider {

    /**
     * Stays null until resume sets it to true.
     */
    private var overrideAutoPlay: Boolean? = null

    private var playerEngineItemOrNull: PlayerEngineItem? = null

    /**
     * Both are recorded by seek: the position when the seek began and its target.
     */
    private var seekStart: Long? = null
    private var seekingTo: Long? = null
    private val sessionContentManager = SessionContentManager(asset, options)
    /**
     * Built once at construction from the content manager, so the session item exists before
     * start.
     */
    private var sessionItem: SessionItem = sessionContentManager.play()
    private var options: SessionOptions = options
    private var sessionListener: SessionEventListener? = null
    private var sessionEventListenerWrapper: SessionEventListener? = null

    /**
     * The lateinit collaborators must be assigned before start or shutdown; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var sessionPrecursor: SessionPrecursor
    val tag: String = "SessionControllerImpl-${asset.assetType}"
    /**
     * Starts empty and is the list passed to the addons when seek works out which breaks to
     * enforce.
     */
    private var adBreaks: List<AdBreakData> = mutableListOf()
    lateinit var adListeners: MutableList<SessionAdBreakListener>
    lateinit var threadScope: ThreadScope
    lateinit var sessionRetryCache: SessionRetryCache
    /**
     * Runs the precursor request off the main thread; shutdown cancels its context, which also
     * cancels a request still in flight.
     */
    private val asyncCoroutineScope = CoroutineScope(context = Dispatchers.IO)

    /**
     * Built with no player abstraction and destroyed in shutdown.
     */
    private val videoQualityCapSelector = VideoQualityCapSelector(playerAbstraction = null)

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

        if (isSessionStopped()) {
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
        failoverUrl: String,
        failoverCdn: String,
        playerError: PlayerError,
    ) {
        // The failover CDN is stored in the retry cache so that a later precursor request, built
        // in start, asks for that CDN. Both CDN services are pointed at the failover URL.
        addonManager.onCdnSwitched(failoverUrl, failoverCdn, playerError.toCommon())
        sessionRetryCache.currentCdn = failoverCdn
        threadScope.postInMainThreadIfNeeded {
            sessionListener?.onCdnFailover(failoverUrl)
        }

        cdnCapInstructionsService.currentCdnUrl = failoverUrl
        cdnMetalistService.currentCdnUrl = failoverUrl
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

        threadScope.postInMainThreadIfNeeded {
            videoLayoutRef.element = videoView.advertisingViews
        }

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
        callback: ((breaks: List<AdBreakData>) -> Unit)?,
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
                seekStartPosition = seekStart!!,
                seekEndPosition = position,
                adBreaks = adBreaks,
            )
            callback?.invoke(nativeSeekBreaks)
            CvLog.d(tag) { "Seeking from $seekStart to $position with enforced ad breaks $nativeSeekBreaks" }
            addonManager.nativePlayerWillSeek(position)
            adBreakAwareSeek(
                position = position,
                accurate = accurate,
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
        addonManager.shouldSkipWatchedAdBreaks(assetType = sessionItem.assetType.toCommon())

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

            videoView.videoContainer.removeAllViews()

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
        adBreakDataHolder: AdBreakDataHolder,
        adBreakSource: SSAIAdBreakSource,
    ) {
        handleAdBreakDataReceived(adBreakDataHolder, adBreakSource)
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

    companion object

}
