/*
 * Runs one playback session: it takes a playout response, builds the player engine item on a
 * background coroutine, starts the heartbeat and reports retries to the addon manager. Callbacks
 * from the player engine (tracks, bitrates, frame rate, timed metadata, ad progress, SSAI release,
 * errors) go to the addon manager and to the optional session event listener. Most of them are
 * reposted to the main thread through threadScope. The play and pause commands also run on the
 * main thread against playerEngineItem. Errors pass through a fixed order: a session retry first,
 * then live preroll recovery, and only then reporting and clearing the session.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.playout.CommonStopReason
import com.sky.core.player.addon.common.playout.CommonTimedMetaData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueProvider
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlaybackDrmError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.liveactions.LiveActionsConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the player engine, buffering timer, addon manager delegate and cue provider
 * interfaces, so one object receives all of these callbacks. sessionItem and options are mutable;
 * sessionMetadata and sessionPrecursor are fixed for the life of the object.
 */
internal class SessionControllerImpl(
    private var sessionItem: SessionItem,
    private var options: SessionOptions,
    private val sessionMetadata: SessionMetadata,
    internal val sessionPrecursor: SessionPrecursor
) : SessionControllerInternal,
    PlayerEngineItemListener,
    BufferingTimer.Listener,
    AddonManagerDelegate,
    CvCueProvider {
        /**
         * Null means no override. In the code shown here, only pause writes it, and it sets false.
         */
        private var overrideAutoPlay: Boolean? = null
        /**
         * Taken from the asset format of the latest playout response; null when that response has
         * no asset.
         */
        private var ovpCapabilities: OVP.Capabilities? = null
        private var selectedAudioTrack: AudioTrackMetaData? = null
        /**
         * Set once the SSAI session is released; adBreaks and nonEmptyAdBreaks are emptied at the
         * same moment.
         */
        private var ssaiReleased = false
        private val asyncCoroutineScope: CoroutineScope
        internal val tag: String
        private var adBreaks: List<AdBreakData> = emptyList()
        private var nonEmptyAdBreaks: List<AdBreakData> = emptyList()
        /**
         * Replaced on every playout response, and falls back to an empty list when the asset or
         * its endpoints are null.
         */
        internal var cdnEndPoints: List<*> = emptyList<Any>()
        internal val threadScope: ThreadScope
        /**
         * Receives the full, unfiltered track lists after every track change.
         */
        internal val sessionRetryCache: SessionRetryCache
        internal var sessionEventListenerWrapper: SessionEventListener? = null
        private val sessionContentManager: SessionContentManager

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
                videoStartupTimer.setPrefetchEvents(sessionPrecursor.getPrecursorSessionStates())

            cdnEndPoints = playoutResponse.asset?.endpoints ?: listOf()
            val prefetchedItem = sessionPrecursor.getPrefetchedItemOrNull(sessionItem)

            // The CDN metalist service starts only when the None live actions configuration
            // reports enabled and the content is not live.
            if (LiveActionsConfiguration.None.isEnabled(options.liveActionsConfiguration)) {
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
                    HeartbeatEndCallback(this@SessionControllerImpl)
                )

                if (machine.isRetrying()) {
                    // Recovery is posted to the main thread, while sessionDidRetry below runs on
                    // the coroutine's thread. When a post is needed, the two are not ordered
                    // relative to each other.
                    threadScope.postInMainThreadIfNeeded { RetryRecoveryAction(this@SessionControllerImpl).invoke() }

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

        override fun onPositionDiscontinuity(reason: String?) {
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

        override fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) {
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
            return machine.currentState.playerErrored(withErrorCode(error))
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
    }
