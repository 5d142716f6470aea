/*
 * Turns events from the Helio video engine into calls to this item's listeners and into playback
 * actions, for ad breaks, bitrate and track selection, buffering, manifest timing, timed metadata
 * and errors. Most handlers fire the event's ad hoc listeners and then pass the data to every
 * listener through forEachListener. A few fields carry state between events: the latest manifest
 * download event is added into the next parse time, combinedBitrate collects per-track bitrates,
 * and media and dashManifestPatcher are replaced when playback moves to another CDN. Player errors
 * go to handlePlayerErrorSpecific first, then to a retry, a fatal notification or a CDN fallback,
 * in that order.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.C
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.player.BasePlayerComponentFactory
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.subscription.AdBreakStartedEvent
import com.comcast.helio.subscription.AdInsertionFailureEvent
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.AdaptiveTrackSelectionInfoEvent
import com.comcast.helio.subscription.AudioCapabilitiesChangedEvent
import com.comcast.helio.subscription.BitrateChangedEvent
import com.comcast.helio.subscription.BufferingEvent
import com.comcast.helio.subscription.DroppedFramesEvent
import com.comcast.helio.subscription.LoadErrorEvent
import com.comcast.helio.subscription.ManifestAdDataEvent
import com.comcast.helio.subscription.ManifestDownloadEvent
import com.comcast.helio.subscription.ManifestMinUpdatePeriodEvent
import com.comcast.helio.subscription.ManifestParseEvent
import com.comcast.helio.subscription.MetaDataEvent
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.VideoFramesPerSecondChangedEvent
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionInfo
import com.sky.core.player.sdk.data.AdaptiveTrackSelectionReason
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.trigger.EmptyAdBreakTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock

/**
 * Abstract base that adds the engine event handlers to AbstractPlayerEngineItem and also
 * implements DataCollector and PlaybackErrorInducer.
 */
abstract class PlayerEngineItemImpl : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {
        companion object

        /**
         * Reset to the new CDN's original value on every CDN switch; while null, no reset happens.
         */
        private var dashManifestPatcher: DashManifestPatcher? = null
        /**
         * Set to true when handleAdBreakStarted accepts an ad break start.
         */
        private var isAdCurrentlyPlaying = false
        /**
         * Only the most recent download event is kept, and handleManifestParseEvent reads its
         * download duration.
         */
        private var manifestDownloadEvent: ManifestDownloadEvent? = null
        /**
         * Replaced with the media chosen by handleCdnSwitching before playback restarts.
         */
        private var media: Media? = null
        protected var player: HelioVideoEngine? = null
        /**
         * Lateinit, so it must be assigned before handleCdnSwitching runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var playerComponentFactory: BasePlayerComponentFactory
        protected var playoutResponse: PlayoutResponse? = null
        private val tag = PlayerEngineItemImpl::class.java.simpleName
        /**
         * Holds the audio and video bitrates seen so far, so that one combined value can be
         * reported.
         */
        private var combinedBitrate = CombinedBitrate()

        private fun handleAdBreakStarted(event: AdBreakStartedEvent) {
            // runBlocking holds the engine's calling thread until the mutex is free, so this check
            // runs after any other holder of lastKnownPlayheadMutex has finished.
            runBlocking {
                lastKnownPlayheadMutex.withLock {
                    // An ad break start that arrives while a seek moves the playhead backwards is
                    // dropped, so seeking back over a break does not start it again.
                    val seekingBackwards =
                        stateHistory.isSeekingBackwards(lastKnownPlayhead, seekController.seekingToInMillis)

                    if (seekingBackwards) {
                        CvLog.w(tag = tag) { "Ignoring ad break start while seeking backwards" }
                    } else {
                        // Only VOD skips breaks that are already watched; for live assets a break
                        // start passes this check every time.
                        if (PlaybackType.isVod(playoutResponse?.assetType) && csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId).isWatched()) {
                            CvLog.w(tag = tag) { "Ignoring ad break start, ad break already watched" }
                        } else {
                            // The flag is set before any listener is told about the break.
                            isAdCurrentlyPlaying = true
                            event.fireAdHocListeners()
                            // Listeners are told only when the id maps to a known ad break; an
                            // unknown id sends no callback, although the flag is already set.
                            obtainMappedAdBreak(event.adBreakId)?.let { adBreak ->
                                forEachListener { it.onAdBreakStarted(adBreak) }
                            }
                        }
                    }
                }
            }
        }

        private fun handleAdInsertionFailureEvent(event: AdInsertionFailureEvent) {
            event.fireAdHocListeners(priority = CvLogPriority.ERROR)
            // An unknown adBreakId means listeners get no failure callback, but the ad hoc
            // listeners have already fired.
            csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId)?.let { adBreak ->
                forEachListener { it.onAdInsertionFailure(event, adBreak) }
            }
        }

        private fun handleAdaptiveTrackSelectionChangedEvent(event: AdaptiveTrackSelectionInfoEvent) {
            // Copies every field of the engine event into the SDK's AdaptiveTrackSelectionInfo and
            // maps the selection reason one value to one value.
            val adaptiveTrackSelectionInfo = AdaptiveTrackSelectionInfo(
                trackType = event.trackType,
                selectedTrackIndex = event.selectedTrackIndex,
                idealTrackIndex = event.idealTrackIndex,
                cappedTrackIndex = event.cappedTrackIndex,
                trackFormatBitrates = event.bitrates,
                blockedTrackIndexes = event.blocklistedTracks,
                allocatableBandwidth = event.allocatableBandwidth,
                allocatedBandwidth = event.allocatedBandwidth,
                bandwidthReason = when (event.selectionReason) {
                    AdaptiveTrackSelectionInfoEvent.SelectionReason.Initial -> AdaptiveTrackSelectionReason.Initial
                    AdaptiveTrackSelectionInfoEvent.SelectionReason.Adaptive -> AdaptiveTrackSelectionReason.Adaptive
                    AdaptiveTrackSelectionInfoEvent.SelectionReason.Other -> AdaptiveTrackSelectionReason.Other
                },
                bufferedDurationMs = event.bufferedDurationMs,
                measuredBandwidth = event.measuredBandwidth,
                bandwidthFraction = event.bandwidthFraction,
                bufHealthTrendBitrateDropPercentage = event.bufHealthTrendBitrateDropPercentage
            )
            forEachListener { it.onAdaptiveTrackSelectionInfoChanged(adaptiveTrackSelectionInfo) }
        }

        private fun handleAudioCapabilitiesChangedEvent(event: AudioCapabilitiesChangedEvent) {
            event.fireAdHocListeners()
            // A change in audio capabilities is reported to listeners as a track change.
            reportTrackChangedEvent()
        }

        private fun handleBitrateChanged(event: BitrateChangedEvent) {
            event.fireAdHocListeners(priority = CvLogPriority.VERBOSE)
            // The per-track callbacks fire on every event of that type; other track types skip
            // them but still reach combinedBitrate below.
            when (event.trackType) {
                C.TRACK_TYPE_AUDIO -> forEachListener { it.onAudioBitrateChanged(event.bitrate) }
                C.TRACK_TYPE_VIDEO -> forEachListener { it.onVideoBitrateChanged(event.bitrate) }
                else -> Unit
            }
            val isBitrateMapChanged = combinedBitrate.checkTrackTypeAndSetBitrate(
                event.trackType,
                event.bitrate
            )
            // onBitrateChanged fires only when checkTrackTypeAndSetBitrate returned true and
            // combinedBitrate reports itself notifiable.
            if (isBitrateMapChanged && combinedBitrate.isNotifiable()) {
                forEachListener { it.onBitrateChanged(combinedBitrate) }
            }
        }

        private fun handleBuffering(event: BufferingEvent) {
            event.fireAdHocListeners(false)
            CvLog.d(tag = tag) { "isBuffering: ${event.isBuffering}" }
            CvLog.d(tag = tag) { "playWhenReady: ${event.playWhenReady}" }
            CvLog.d(tag = tag) { "Buffering event: $event" }
            // Calls play only when buffering has ended and playback was requested; a paused player
            // or one that is still buffering is left alone, and a null player makes this a no-op.
            if (!event.isBuffering && event.playWhenReady) {
                player?.play()
            }
        }

        private fun handleCdnSwitching(e: Exception) {
            // UNDISPATCHED starts the coroutine on the calling thread right away, up to its first
            // suspension point.
            mainThreadCoroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                // A null result means no CDN is left to try, so an error is raised; otherwise the
                // failover is reported before the media is swapped.
                mediaFactory.getMediaFromAvailableCdn(playerComponentFactory)?.let { (cdn, media) ->
                    onStreamOpenFailover(media.media as String, cdn.name, e)
                    maybeFallbackToCSAIWithoutAdBreaks()
                    videoEngineBuilder.setHelioLivePrerollSetUpData(null)
                    // The media and the manifest patcher are both updated before play() is called.
                    this@PlayerEngineItemImpl.media = media
                    dashManifestPatcher?.reset(cdn.original)
                    play()
                } ?: run {
                    notifyError("CDNS", "No more CDNs left to try.", true, e)
                }
            }
        }

        private fun handleDeviceHealthEvent(deviceHealth: DeviceHealth) {
            forEachListener { it.onDeviceHealthUpdate(deviceHealth) }
        }

        private fun handleDroppedFrames(event: DroppedFramesEvent) {
            forEachListener { it.onDroppedFrames(event) }
        }

        private fun handleFrameRateChangedEvent(event: VideoFramesPerSecondChangedEvent) {
            forEachListener { it.onFrameRateChanged(event) }
        }

        private fun handleLoadErrorEvent(event: LoadErrorEvent) {
            // When the event has no error, an IOException naming the data spec is created, so
            // every load error reaches notifyPlayerWarning with a throwable.
            val exception = event.error ?: IOException("LoadError: " + event.loadEventInfo.dataSpec)
            notifyPlayerWarning(exception)
        }

        private fun handleMainAssetAdStarted(event: AdStartedEvent) {
            csaiAdBreakManager.obtainMappedAdBreak(event.adBreakId)?.run {
                // first() throws NoSuchElementException when the mapped break has no ad whose
                // identifier equals event.adId.
                ads.first { it.identifier == event.adId }.let { ad ->
                    forEachListener { it.onAdStarted(ad, this) }
                }
            }
        }

        private fun handleManifestAdEvent(event: ManifestAdDataEvent) {
            forEachListener { it.onManifestAdData(event) }
        }

        private fun handleManifestDownloadEvent(event: ManifestDownloadEvent) {
            // Each new download event overwrites the previous one; this is only a read source for
            // the next parse event.
            this.manifestDownloadEvent = event
        }

        private fun handleManifestMinimumUpdatePeriodEvent(event: ManifestMinUpdatePeriodEvent) {
            forEachListener { it.onManifestMinUpdatePeriod(event) }
        }

        private fun handleManifestParseEvent(event: ManifestParseEvent) {
            // For example, a 40 ms parse after a 120 ms download reports 160 ms; with no download
            // event recorded, it reports 40 ms.
            val manifestDownloadTime = manifestDownloadEvent?.downloadDurationMs ?: 0L
            val totalManifestDurationMs = event.parseDurationMs + manifestDownloadTime
            forEachListener { it.onManifestLoadTime(totalManifestDurationMs) }
        }

        private fun handleMetadataEvent(event: MetaDataEvent) {
            // Metadata without a time is ignored completely.
            event.time?.let { time ->
                val metadata = event.metadata
                processEventMessages(time, metadata)
                processNielsenDtvrTags(time, metadata)
                // Event messages and Nielsen tags are always processed, while SLE end markers and
                // SLE binge metadata are alternatives chosen by the session option.
                if (sessionOptions.enableEndOfEventMarkerNotifications) {
                    processSleEndEvent(time, metadata)
                } else {
                    processSleBingeTimedMetadata(time, metadata)
                }
            }
        }

        private fun handleMissedOrExitedAdBreak(
            adBreakId: String,
            breakNotificationFunction: (PlayerEngineItemListener, AdBreakData, Long) -> Unit
        ) {
            val adBreak = csaiAdBreakManager.handleMissedOrExitedAdBreak(adBreakId)
            // A null from the manager means no trigger rebuild and no listener call, but
            // refreshVideoViewIfNeeded still runs.
            if (adBreak != null) {
                // Rebuild the empty ad break triggers from the remaining ad breaks
                playheadTriggerController.playheadTriggers.removeAll { it is EmptyAdBreakTrigger }
                playheadTriggerController.addAll(
                    PlayheadTriggerFactory.getEmptyAdBreakTriggers(
                        isLive = PlaybackType.isLive(playoutResponse?.assetType),
                        eventConsumer = eventConsumer,
                        adBreaks = csaiAdBreakManager.obtainAdBreaks()
                    )
                )
                // The position falls back to 0 when there is no player.
                val playbackPosition = player?.playbackPositionMs() ?: 0L
                forEachListener { breakNotificationFunction(it, adBreak, playbackPosition) }
            }
            refreshVideoViewIfNeeded()
        }

        private fun handlePlaybackSpeedChangeEvent(event: PlaybackSpeedChangedEvent) {
            forEachListener { it.onPlaybackSpeedChanged(event) }
        }

        private fun handlePlayerError(event: PlayerErrorEvent) {
            event.fireAdHocListeners(priority = CvLogPriority.ERROR)
            CvLog.e(
                tag = tag,
                throwable = event.error.exception
            ) { "Player error" }

            val cause = event.error.exception
            // The specific handler gets the first chance; when it returns true, none of the
            // generic handling below runs.
            val playerErrorHandled = handlePlayerErrorSpecific(event)
            if (playerErrorHandled) {
                CvLog.d(tag = tag) { "Player error handled: ${cause.message}" }
            } else {
                when {
                    // Recoverable is checked before fatal, so an exception marked as both is
                    // retried, not reported as fatal.
                    cause.isRecoverable -> {
                        mainThreadCoroutineScope.launch {
                            CvLog.i(tag = tag, throwable = cause) { "Retrying playback after a recoverable error" }
                            // The retry runs on the main-thread scope and is told whether the
                            // asset is live.
                            player?.retry(PlaybackType.isLive(playoutResponse?.assetType))
                        }
                    }

                    cause.isFatal -> {
                        notifyPlayerFatalError(cause, true)
                    }

                    else -> {
                        // An error that is neither recoverable nor fatal goes to
                        // tryOtherCdnOrRaiseError.
                        tryOtherCdnOrRaiseError(cause)
                    }
                }
            }
        }
    }
