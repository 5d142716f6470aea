/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * events the engine reports, with the fields the SDK reads. The engine stand-in raises those that
 * stock media3 reports (state, buffering, seeks, errors, sizes, volume, tracks, timeline, bitrate,
 * dropped frames, bandwidth, speed, metadata, load errors, discontinuities); the ad and live
 * pre-roll events belong to helio's ad insertion, which the stand-in does not have.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Metadata
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.source.LoadEventInfo
import java.io.IOException

data class PlayStateChangedEvent(
    val previousPlaybackState: PlayerState,
    val newPlaybackState: PlayerState,
    val playWhenReady: Boolean,
) : Event()

data class BufferingEvent(val isBuffering: Boolean, val playWhenReady: Boolean) : Event()

class PlayStartedEvent : Event()

data class SeekEvent(
    val state: State,
    val oldPositionMs: Long,
    val newPositionMs: Long,
    val eventTime: HelioEventTime,
) : Event() {
    enum class State { STARTED, PROCESSED }
}

data class PositionDiscontinuityEvent(val reason: Int) : Event()

/** A playback error; [error] holds the exception the player failed with. */
data class PlayerErrorEvent(val error: ErrorInfo) : Event() {
    data class ErrorInfo(val exception: Exception)
}

/** Something went wrong that playback survives. */
data class WarningEvent(val cause: Throwable?) : Event()

data class LoadErrorEvent(val loadEventInfo: LoadEventInfo, val error: IOException?) : Event()

data class LoadErrorHandlingEvent(val loadEventInfo: LoadEventInfo?, val error: IOException?, val errorCount: Int) : Event()

data class VideoSizeChangedEvent(val width: Int, val height: Int, val pixelWidthHeightRatio: Float) : Event()

data class SurfaceSizeChangedEvent(val width: Int, val height: Int) : Event()

data class VolumeChangedEvent(val volume: Float) : Event()

data class TracksChangedEvent(val tracks: Tracks) : Event()

data class TimelineChangedEvent(val timeline: Timeline, val manifest: Any?) : Event()

data class DurationChangedEvent(val durationMs: Long) : Event() {
    val duration: Long get() = durationMs
}

/** The bitrate of the format now played for [trackType] (a media3 C.TRACK_TYPE_*). */
data class BitrateChangedEvent(val trackType: Int, val bitrate: Int) : Event()

data class VideoFramesPerSecondChangedEvent(val videoFramesPerSecond: Float) : Event()

data class DroppedFramesEvent(val droppedFrames: Int, val elapsedMs: Long) : Event()

/** [bytes] loaded in [elapsedMs]; [estimatedBandwidth] the bandwidth estimate in bits per second. */
data class EstimatedBandwidthChangedEvent(val bytes: Long, val elapsedMs: Long, val estimatedBandwidth: Long) : Event()

data class PlaybackSpeedChangedEvent(val playbackSpeed: Float) : Event()

data class MetaDataEvent(val metadata: Metadata, val time: HelioEventTime?) : Event()

data class AudioCapabilitiesChangedEvent(val capabilities: AudioCapabilities) : Event()

data class ProducerReferenceTimeInitialisedEvent(val producerReferenceTimeMs: Long) : Event()

data class BufferHealthChangedEvent(val bufferedMs: Long, val targetMs: Long, val bufferTotal: Long) : Event()

data class AllocationEvent(
    val allocated: Int,
    val released: Int,
    val reserved: Int,
    val target: Int,
    val allowedRespace: Int,
) : Event()

data class DrmInfoEvent(val keySystem: String?, val securityLevel: String?) : Event()

/** Helio's adaptive track selection decision (helio's own selection; not raised by the stand-in). */
data class AdaptiveTrackSelectionInfoEvent(
    val trackType: Int,
    val selectionReason: SelectionReason,
    val selectedTrackIndex: Int,
    val idealTrackIndex: Int,
    val cappedTrackIndex: Int,
    val bitrates: List<Int>,
    val blocklistedTracks: List<Int>,
    val measuredBandwidth: Long,
    val allocatableBandwidth: Long,
    val allocatedBandwidth: Long,
    val bandwidthFraction: Float,
    val bufferedDurationMs: Long,
    val bufHealthTrendBitrateDropPercentage: Float,
) : Event() {
    enum class SelectionReason { Initial, Adaptive, Other }
}

/** A thumbnail (image tile) track found in a DASH manifest. */
data class ThumbnailDataEvent(
    val multiSegmentRepresentation: Representation.MultiSegmentRepresentation,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
    val thumbnailBitrate: Int,
    val horizontalTiles: Int,
    val verticalTiles: Int,
) : Event() {
    val thumbnailRepresentation: Representation.MultiSegmentRepresentation get() = multiSegmentRepresentation
}

/** An ad announced in a DASH manifest event stream (period id, start, duration, message). */
data class MTManifestAd(val periodId: String, val periodStartTimeMs: Long, val eventDurationMs: Long, val eventData: String)

data class ManifestAdDataEvent(val ads: List<MTManifestAd>) : Event()

data class ManifestDownloadEvent(val url: String?, val durationMs: Long) : Event()

data class ManifestParseEvent(val parseDurationMs: Long) : Event()

data class ManifestMinUpdatePeriodEvent(val minUpdatePeriodMs: Long) : Event()

data class SignalsExtractionStartEvent(val uri: Any?, val manifest: Any?) : Event()

class SignalsExtractionCompletedEvent : Event()

data class AdBreakStartedEvent(val adBreakId: String) : Event()

data class AdStartedEvent(val adBreakId: String, val adId: String) : Event()

data class AdProgressEvent(val adBreakId: String, val adId: String, val positionMs: Long) : Event()

data class AdCompleteEvent(val adBreakId: String, val adId: String) : Event()

data class AdBreakCompleteEvent(val adBreakId: String) : Event()

data class AdBreakExitedEvent(val adBreakId: String) : Event()

data class AdBreakMissedEvent(val adBreakId: String) : Event()

data class AdInsertionFailureEvent(val adBreakId: String, val cause: Throwable?) : Event()

class LivePrerollCompleteEvent : Event()
