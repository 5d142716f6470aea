/*
 * Routes callbacks from the player engine item, the buffering timer, the addon manager and the cue
 * provider to the right parties for one playback session. Ad events from both the regular and the
 * Pei callbacks go to the same shared handle* methods. Many events go directly to
 * getAddonManager() on the calling thread, while listener notifications are posted through
 * threadScope. Session-level state is kept here: the live preroll flags, a one-shot manifest-ads
 * guard, and the mute state mirrored into sessionRetryCache and options. threadScope and
 * sessionRetryCache are lateinit, so both must be assigned before any callback that uses them
 * runs.
 */
package com.sky.core.player.sdk.sessionController

import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import com.comcast.helio.subscription.MTManifestAd
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.addon.common.util.Collections
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionInfo
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlaybackErrorInducer
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.util.ThreadScope

internal class SessionControllerImpl(
    private var options: SessionOptions,
    private val adListeners: List<@JvmSuppressWildcards AdListener>
) : SessionControllerInternal,
    PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider {

    /**
     * sessionListener only receives device health, manifest load duration and playback speed
     * updates; every other listener notification goes to sessionEventListenerWrapper.
     */
    private var sessionListener: SessionEventListener? = null
    internal var sessionEventListenerWrapper: SessionEventListener? = null

    /**
     * Stays C.TIME_UNSET until assigned; onManifestMinimumUpdatePeriodReceived compares against it
     * to decide whether a live stream may request CDN data.
     */
    private var baseProducerReferenceTimeMs = C.TIME_UNSET
    /**
     * Computed once at construction; a blank media name logs an error and falls back to
     * MISSING_MEDIA_NAME, so every log line still carries a tag.
     */
    internal val tag = options.config.accountConfiguration.mediaName.getMediaName().ifBlank {
        CvLog.e(CvLog.TAG, null, MediaNameMissingLogMessage)
        MISSING_MEDIA_NAME
    }
    /**
     * Both live preroll fields are cleared together in onLivePrerollCompleted, so any leftover ad
     * breaks are reported only once.
     */
    private var hasLivePreroll = false
    private var livePrerollAdBreaks: List<AdBreakData> = emptyList()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and most
     * callbacks below read it.
     */
    lateinit var threadScope: ThreadScope

    /**
     * Set on the first manifest ads event; later events are only logged.
     */
    private var handledManifestAdsEvent = false

    @VisibleForTesting
    internal lateinit var sessionRetryCache: SessionRetryCache

    override fun liveEdgeDeltaUpdated(timeDeltaMs: Long) {
        getAddonManager().liveEdgeDeltaUpdated(timeDeltaMs)
        // The addon manager is updated on the calling thread, while the listener notification may
        // run later on the main thread.
        threadScope.postInMainThreadIfNeeded {
            sessionEventListenerWrapper?.onLiveEdgeDeltaUpdated(
                liveEdgeDeltaMs = timeDeltaMs
            )
        }
    }

    override fun moveSubtitleVertically(verticalOffsetPct: Int) {
        CvLog.i(tag, null, SubtitleMoveLogMessage(verticalOffsetPct))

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
        sessionRetryCache.isMuteOn = mute
        options.startMuted = mute
    }

    override fun notifyWarning(code: String, message: String) {
        threadScope.postInMainThreadIfNeeded {
            CvLog.w(tag, null, WarningLogMessage(code, message))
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

    override fun onAdFailoverReason(code: String, message: String) {
        CvLog.d(tag, null, FailoverReasonLogMessage(code, message))
    }

    override fun onAdInsertionException(exception: AdInsertionException) {
        adListeners.forEach { listener ->
            listener.onAdInsertionException(exception)
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        handleAdStarted(adData, adBreak)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: AdaptiveTrackSelectionInfo) {
        getAddonManager().onAdaptiveTrackSelectionInfoChanged(info.toCommon())
    }

    override fun onAddonError(error: Throwable) {
        threadScope.postInMainThreadIfNeeded(true) {
            sessionEventListenerWrapper?.onAddonError(error)
        }
    }

    override fun onBufferingTimeout(timeoutMs: Long, timerId: String) {
        CvLog.e(tag, null, BufferingTimeoutLogMessage(timerId, timeoutMs))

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

    override fun onBufferingTimerCancel(error: Throwable?, timeoutMs: Long, timerId: String) {
        CvLog.d(tag, null, BufferingTimerCancelLogMessage(timerId, timeoutMs, error))
    }

    override fun onBufferingTimerStarted(timeoutMs: Long, timerId: String) {
        CvLog.d(tag, null, BufferingTimerStartedLogMessage(timerId, timeoutMs))
    }

    override fun onDeviceHealthEventReceived(deviceHealth: DeviceHealth) {
        getAddonManager().onDeviceHealthUpdate(deviceHealth)
        threadScope.postInMainThreadIfNeeded(true) {
            sessionListener?.deviceHealthUpdate(deviceHealth)
        }
    }

    override fun onEndOfEventMarkerReceived(endAtMs: Long) {
        threadScope.postInMainThreadIfNeeded {
            getAddonManager().onEndOfEventMarkerReceived(endAtMs)
            sessionEventListenerWrapper?.onEndOfEventMarkerReceived(endAtMs = endAtMs)
        }
        // Runs right away rather than inside the posted block, so the machine records the end of
        // event before the posted addon and listener calls can run.
        getMachine().setEndOfEventReceived(isEndOfEvent = true)
    }

    override fun onFetchCsaiAdsFailure(exception: Exception, playbackType: PlaybackType, toLogTag: String?) {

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

        CvLog.w(logTag, exception, CsaiFailureLogMessage(reason))
    }

    override fun onFullScreenChange(isFullScreen: Boolean) {
        // true maps to FULLSCREEN and false to NORMAL; no other screen state is produced here.
        val screenState = if (isFullScreen) {
            ScreenState.FULLSCREEN
        } else {
            ScreenState.NORMAL
        }

        getAddonManager().onScreenStateChanged(screenState)
    }

    override fun onLivePrerollCompleted() {
        CvLog.d(tag, null, LivePrerollCompletedLogMessage)
        // Each preroll ad break that passes LivePrerollFilter is reported to the addon manager as
        // started and then ended at once, so that break is still opened and closed even though no
        // ads played.
        Collections.filteredForEach(livePrerollAdBreaks, LivePrerollFilter) { emptyAdBreak ->
            CvLog.d(tag, null, EmptyAdBreakLogMessage(emptyAdBreak))
            getAddonManager().onAdBreakStarted(emptyAdBreak)
            getAddonManager().onAdBreakEnded(emptyAdBreak)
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
        CvLog.d(tag, null, ManifestAdsLogMessage(adData))
        // The log above runs on every call; only the first call forwards data, so a duplicate
        // manifest ads event is logged and then dropped.
        if (handledManifestAdsEvent) return

        handledManifestAdsEvent = true
        // Each MTManifestAd maps field for field: periodStartTimeMs becomes startTimeMs,
        // eventDurationMs becomes durationMs, and eventData becomes manifestMda.
        getAddonManager().handleManifestAdsData(adData.map {
            ManifestAdData(
                periodId = it.periodId,
                startTimeMs = it.periodStartTimeMs,
                durationMs = it.eventDurationMs,
                manifestMda = it.eventData
            )
        })
    }

    override fun onManifestLoadDurationReceived(manifestLoadDurationMs: Long) {
        threadScope.postInMainThreadIfNeeded(true) {
            sessionListener?.manifestLoadDurationUpdate(manifestLoadDurationMs)
        }
    }

    override fun onManifestMinimumUpdatePeriodReceived(minimumUpdatePeriodMs: Long) {
        CvLog.d(tag, null, ManifestMinimumUpdatePeriodLogMessage(minimumUpdatePeriodMs))

        // CDN data is requested only when the configuration check passes and either a producer
        // reference time is known or the stream is not live. For example, a live stream whose
        // baseProducerReferenceTimeMs is still TIME_UNSET skips the request.
        if (LiveActionsConfiguration.None.isEnabled(options.liveActionsConfiguration) &&
            (baseProducerReferenceTimeMs != C.TIME_UNSET || !isLive)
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

    override fun onPeiAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        handleAdError(error, adData, adBreak)
    }

    override fun onPeiAdPositionUpdate(positionMs: Long, durationMs: Long, adData: AdData, adBreak: AdBreakData) {
        handleAdPositionUpdate(positionMs, durationMs, adData, adBreak)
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
        getAddonManager().nativePlayerVolumeDidChange(deviceVolume)
    }

}
