/*
 * Wires a Helio video engine builder's playback, ad, manifest and network events to handler
 * methods of this abstract player engine item. Each event class is registered through
 * addEventSubscription and routed to one handler. Some events go only to the ad-hoc listeners, and
 * a few go to both those listeners and a handler. Bandwidth estimates are also turned into samples
 * for the network statistics, and SCTE-35 signals take a separate path through the signal
 * subscription manager. The handlers come from the supertypes or from subclasses, so this method
 * only decides the routing.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.ads.Scte35Signal
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.subscription.AdBreakCompleteEvent
import com.comcast.helio.subscription.AdBreakExitedEvent
import com.comcast.helio.subscription.AdBreakMissedEvent
import com.comcast.helio.subscription.AdBreakStartedEvent
import com.comcast.helio.subscription.AdCompleteEvent
import com.comcast.helio.subscription.AdInsertionFailureEvent
import com.comcast.helio.subscription.AdProgressEvent
import com.comcast.helio.subscription.AdStartedEvent
import com.comcast.helio.subscription.AdaptiveTrackSelectionInfoEvent
import com.comcast.helio.subscription.AudioCapabilitiesChangedEvent
import com.comcast.helio.subscription.BitrateChangedEvent
import com.comcast.helio.subscription.BufferingEvent
import com.comcast.helio.subscription.DroppedFramesEvent
import com.comcast.helio.subscription.EstimatedBandwidthChangedEvent
import com.comcast.helio.subscription.LivePrerollCompleteEvent
import com.comcast.helio.subscription.LoadErrorEvent
import com.comcast.helio.subscription.LoadErrorHandlingEvent
import com.comcast.helio.subscription.ManifestAdDataEvent
import com.comcast.helio.subscription.ManifestDownloadEvent
import com.comcast.helio.subscription.ManifestMinUpdatePeriodEvent
import com.comcast.helio.subscription.ManifestParseEvent
import com.comcast.helio.subscription.MetaDataEvent
import com.comcast.helio.subscription.PlayStartedEvent
import com.comcast.helio.subscription.PlayStateChangedEvent
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.PositionDiscontinuityEvent
import com.comcast.helio.subscription.ProducerReferenceTimeInitialisedEvent
import com.comcast.helio.subscription.SeekEvent
import com.comcast.helio.subscription.SignalsExtractionCompletedEvent
import com.comcast.helio.subscription.SignalsExtractionStartEvent
import com.comcast.helio.subscription.ThumbnailDataEvent
import com.comcast.helio.subscription.TimelineChangedEvent
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.subscription.VideoFramesPerSecondChangedEvent
import com.comcast.helio.subscription.VideoSizeChangedEvent
import com.comcast.helio.subscription.VolumeChangedEvent
import com.comcast.helio.subscription.WarningEvent
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor

/**
 * Stays abstract, so a subclass must supply whatever AbstractPlayerEngineItem, DataCollector and
 * PlaybackErrorInducer leave unimplemented; the handlers named in bindEvents resolve through this
 * hierarchy.
 */
abstract class PlayerEngineItemImpl : AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    /** Binds event subscriptions to the builder. */
    private fun bindEvents(builder: HelioVideoEngineBuilder) {
        // Inside apply the builder is the receiver, so every addEventSubscription call registers
        // on the builder passed in rather than on an already running engine.
        builder.apply {

            // Bandwidth estimates do two things: they are reported to the ad-hoc listeners at
            // verbose priority, and then they are stored as a sample in the network statistics.
            addEventSubscription(EstimatedBandwidthChangedEvent::class.java) {
                fireAdHocListeners(it, true, CvLogPriority.VERBOSE)
                // The byte count and the elapsed milliseconds of the same event are kept together
                // so their ratio stays meaningful, e.g. 500000 bytes over 250 ms is 2000 bytes per
                // ms.
                val bandwidthSample = NetworkStatsInterceptor.BandwidthSample(it.bytes, it.elapsedMs)
                networkStats.addBandwidthSample(bandwidthSample)
                // The listener is read here but its value is not used.
                internalPlaybackEventListener
            }
            // Each of these lines hands the event unchanged to a single handler.
            addEventSubscription(BitrateChangedEvent::class.java) { handleBitrateChanged(it) }
            addEventSubscription(AdaptiveTrackSelectionInfoEvent::class.java) { handleAdaptiveTrackSelectionChangedEvent(it) }
            addEventSubscription(DroppedFramesEvent::class.java) { handleDroppedFrames(it) }
            addEventSubscription(VideoFramesPerSecondChangedEvent::class.java) { handleFrameRateChangedEvent(it) }
            addEventSubscription(BufferingEvent::class.java) { handleBuffering(it) }
            addEventSubscription(TimelineChangedEvent::class.java) { handleTimelineChanged(it) }
            addEventSubscription(ProducerReferenceTimeInitialisedEvent::class.java) { handleProducerReferenceTimeChangedEvent(it) }
            addEventSubscription(PlayStateChangedEvent::class.java) { handlePlayerStateChanged(it) }
            addEventSubscription(PlayerErrorEvent::class.java) { handlePlayerError(it) }
            addEventSubscription(SeekEvent::class.java) { handleSeek(it) }
            addEventSubscription(VideoSizeChangedEvent::class.java) { handleVideoSizeChangedEvent(it) }
            addEventSubscription(VolumeChangedEvent::class.java) { handleVolumeChanged(it) }
            // Track changes are not handled directly: the handling is passed as a lambda that
            // captures the event, so delayEventIfAdStillInProgress decides when
            // handleTracksChanged runs, possibly later than the event arrives.
            addEventSubscription(TracksChangedEvent::class.java) { event ->
                delayEventIfAdStillInProgress { handleTracksChanged(event) }
            }
            addEventSubscription(AudioCapabilitiesChangedEvent::class.java) { handleAudioCapabilitiesChangedEvent(it) }
            // The ad lifecycle events each get their own handler, covering break start, single ad
            // start and completion, break completion, live preroll completion, break exit, missed
            // breaks and insertion failures.
            addEventSubscription(AdBreakStartedEvent::class.java) { handleAdBreakStarted(it) }
            addEventSubscription(AdStartedEvent::class.java) { handleAdStartedEvent(it) }
            addEventSubscription(AdCompleteEvent::class.java) { handleAdCompleteEvent(it) }
            addEventSubscription(AdBreakCompleteEvent::class.java) { handleAdBreakCompleteEvent(it) }
            addEventSubscription(LivePrerollCompleteEvent::class.java) { handleLivePrerollCompleteEvent(it) }
            addEventSubscription(AdBreakExitedEvent::class.java) { handleAdBreakExitedEvent(it) }
            addEventSubscription(AdBreakMissedEvent::class.java) { handleAdBreakMissedEvent(it) }
            addEventSubscription(AdInsertionFailureEvent::class.java) { handleAdInsertionFailureEvent(it) }
            addEventSubscription(LoadErrorEvent::class.java) { handleLoadErrorEvent(it) }
            // WarningEvent is subscribed here for handleWarningEvent and again further down for
            // the ad-hoc listeners.
            addEventSubscription(WarningEvent::class.java) { handleWarningEvent(it) }
            addEventSubscription(PositionDiscontinuityEvent::class.java) { handlePositionDiscontinuityEvent(it) }
            addEventSubscription(ThumbnailDataEvent::class.java) { handleThumbnailDataEvent(it) }
            // These events have no dedicated handler and only reach the ad-hoc listeners; the two
            // signal extraction events pass verbose priority, while the others use the default
            // arguments of fireAdHocListeners.
            addEventSubscription(AdProgressEvent::class.java) { fireAdHocListeners(it) }
            addEventSubscription(PlayStartedEvent::class.java) { fireAdHocListeners(it) }
            addEventSubscription(SignalsExtractionCompletedEvent::class.java) { fireAdHocListeners(it, true, CvLogPriority.VERBOSE) }
            addEventSubscription(SignalsExtractionStartEvent::class.java) { fireAdHocListeners(it, true, CvLogPriority.VERBOSE) }
            addEventSubscription(WarningEvent::class.java) { fireAdHocListeners(it) }
            // Metadata and the manifest events each have their own handler, covering ad data in
            // the manifest, its download, its parse and its minimum update period.
            addEventSubscription(MetaDataEvent::class.java) { handleMetadataEvent(it) }
            addEventSubscription(ManifestAdDataEvent::class.java) { handleManifestAdEvent(it) }
            addEventSubscription(ManifestDownloadEvent::class.java) { handleManifestDownloadEvent(it) }
            addEventSubscription(ManifestParseEvent::class.java) { handleManifestParseEvent(it) }
            addEventSubscription(ManifestMinUpdatePeriodEvent::class.java) { handleManifestMinimumUpdatePeriodEvent(it) }
            // SCTE-35 signals are registered with signalSubscriptionManager by signal class, not
            // as an event subscription on the builder.
            signalSubscriptionManager.addSignalHandlerFunction(Scte35Signal::class.java) { handleScteSignals(it) }
            // Speed changes are reported to the ad-hoc listeners before
            // handlePlaybackSpeedChangeEvent runs, so the listeners see the change first.
            addEventSubscription(PlaybackSpeedChangedEvent::class.java) {
                fireAdHocListeners(it, true, CvLogPriority.VERBOSE)
                handlePlaybackSpeedChangeEvent(it)
            }
            // Load error handling events go to onLoadErrorHandlingEvent, separate from the
            // LoadErrorEvent subscription above, which uses handleLoadErrorEvent.
            addEventSubscription(LoadErrorHandlingEvent::class.java) { onLoadErrorHandlingEvent(it) }
        }
    }

}
