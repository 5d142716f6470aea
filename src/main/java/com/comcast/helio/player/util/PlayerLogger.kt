/*
 * Writes a readable trace of playback to the Android log by acting as a player listener, an
 * analytics listener and a DRM session listener at once. Most entries carry a session timestamp:
 * the seconds elapsed since this logger was constructed, formatted with two decimals. Timeline
 * events reuse one shared window holder and one shared period holder instead of allocating new
 * ones. Track events combine the track selector's current mapped track info with the Tracks passed
 * to the callback, so each track can be marked as selected or not. The private helpers only turn
 * player constants and formats into short strings.
 */
package com.comcast.helio.player.util

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import java.text.NumberFormat
import java.util.Locale

/**
 * Logs events from an [ExoPlayer] and other components.
 */
class PlayerLogger(private val trackSelector: MappingTrackSelector) :
    AnalyticsListener,
    Player.Listener,
    DrmSessionEventListener {
    /**
     * Captured once at construction and read by getSessionTimeString against the same monotonic
     * clock. The stamps therefore count from the creation of this logger, not from the start of
     * playback; a callback 2340 ms later prints "2.34".
     */
    private val startTimeMs: Long = SystemClock.elapsedRealtime()
    /**
     * Filled in place by timeline.getWindow and getPeriod in onTimelineChanged. Their contents are
     * only valid until the next fill.
     */
    private val window: Timeline.Window = Timeline.Window()
    private val period: Timeline.Period = Timeline.Period()

    override fun onIsLoadingChanged(isLoading: Boolean) {
        Log.d(TAG, "loading [$isLoading]")
    }

    override fun onPlaybackStateChanged(state: Int) {
        // The state is shortened to a single letter by getStateString, so READY prints as "R".
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + getStateString(state) + "]")
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        Log.d(
            TAG,
            "playWhenReady [" + getSessionTimeString() + ", " + playWhenReady + ", " +
                getPlayWhenReadyChangeReason(reason) + "]"
        )
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        Log.d(TAG, "repeat mode changed, mode: $repeatMode")
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // The reason is logged as the raw int constant. Only the new position is printed.
        Log.d(
            TAG,
            "positionDiscontinuity, reason: $reason, position: ${newPosition.positionMs}"
        )

        // A seek adds a second line. Any other reason logs the single discontinuity line only.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            Log.d(TAG, "seekProcessed")
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        Log.d(TAG, "shuffleModeEnabledChanged, enabled: $shuffleModeEnabled")
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", error)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        val periodCount = timeline.periodCount
        val windowCount = timeline.windowCount
        // This bracket is left open on purpose; the "]" logged at the end of the method closes it
        // after the period and window lines.
        Log.d(
            TAG,
            "sourceInfo [periodCount=$periodCount, windowCount=$windowCount"
        )

        // Caps output at the first three periods; five periods print three lines and then "...".
        // An unset duration prints as "?" through getTimeString.
        for (i in 0 until minOf(periodCount, 3)) {
            timeline.getPeriod(i, period)
            Log.d(TAG, "  period [" + getTimeString(period.durationMs) + "]")
        }
        if (periodCount > 3) {
            Log.d(TAG, "  ...")
        }
        // Windows follow the same three-entry cap, and each line shows the duration, isSeekable
        // and isDynamic.
        for (i in 0 until minOf(windowCount, 3)) {
            timeline.getWindow(i, window)
            Log.d(
                TAG,
                (
                    "  window [" + getTimeString(window.durationMs) + ", " +
                        window.isSeekable + ", " + window.isDynamic + "]"
                    )
            )
        }
        if (windowCount > 3) {
            Log.d(TAG, "  ...")
        }
        Log.d(TAG, "]")
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        // The layout comes from the selector's mapping, not from eventTime. When the selector has
        // no mapped info, the method prints an empty "Tracks []" and returns.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo == null) {
            Log.d(TAG, "Tracks []")
            return
        }
        Log.d(TAG, "Tracks [")

        // Log tracks associated to renderers.
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            // A renderer with no track groups prints nothing at all, not even its header.
            val rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (rendererTrackGroups.length > 0) {
                Log.d(TAG, "  Renderer:$rendererIndex [")
                for (groupIndex in 0 until rendererTrackGroups.length) {
                    val trackGroup: TrackGroup = rendererTrackGroups[groupIndex]
                    // The false argument leaves tracks that exceed renderer capabilities out of
                    // the adaptive check. A group with one track always reports "N/A".
                    val adaptiveSupport = getAdaptiveSupportString(
                        trackGroup.length,
                        mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false)
                    )
                    Log.d(TAG, "    Group:" + groupIndex + ", adaptive_supported=" + adaptiveSupport + " [")
                    for (trackIndex in 0 until trackGroup.length) {
                        // The check mark comes from the callback's Tracks and is matched by group
                        // id in trackSelected, while support comes from the mapping.
                        val status = getTrackStatusString(trackSelected(tracks, trackGroup, trackIndex))
                        val formatSupport = getFormatSupportString(
                            mappedTrackInfo.getTrackSupport(
                                rendererIndex, groupIndex, trackIndex
                            )
                        )
                        val format: Format = trackGroup.getFormat(trackIndex)
                        Log.d(
                            TAG,
                            "      " + status + " Track: " + trackIndex + ", " + getFormatString(
                                format
                            ) + ", supported=" + formatSupport
                        )
                    }
                    Log.d(TAG, "    ]")
                }
                Log.d(TAG, "  ]")
            }
        }
        // Log tracks not associated with a renderer.
        val unassociatedTrackGroups = mappedTrackInfo.unmappedTrackGroups
        // Unmapped groups have no renderer, so every track in them is printed as unselected and
        // with the fixed FORMAT_UNSUPPORTED_TYPE support value, which reads "NO".
        if (unassociatedTrackGroups.length > 0) {
            Log.d(TAG, "  Renderer:None [")
            for (groupIndex in 0 until unassociatedTrackGroups.length) {
                Log.d(TAG, "    Group:$groupIndex [")
                val trackGroup: TrackGroup = unassociatedTrackGroups[groupIndex]
                for (trackIndex in 0 until trackGroup.length) {
                    val status = getTrackStatusString(false)
                    val formatSupport = getFormatSupportString(C.FORMAT_UNSUPPORTED_TYPE)
                    val format: Format = trackGroup.getFormat(trackIndex)
                    Log.d(
                        TAG,
                        "      " + status + " Track: " + trackIndex + ", " + getFormatString(
                            format
                        ) + ", supported=" + formatSupport
                    )
                }
                Log.d(TAG, "    ]")
            }
            Log.d(TAG, "  ]")
        }
        Log.d(TAG, "]")
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        Log.d(TAG, "metadata [")
        // Each metadata entry is written at info level through its own toString, between
        // debug-level brackets.
        for (i in 0 until metadata.length()) {
            Log.i(TAG, "ID3 TimedMetadata ${metadata[i]}")
        }
        Log.d(TAG, "]")
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
        Log.d(TAG, "audioSessionId [$audioSessionId]")
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        // An audio underrun is logged as an error with only the session time; the buffer size and
        // feed timing arguments are not printed.
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", audioSinkUnderrun]")
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(TAG, "audio: Enabled [" + getSessionTimeString() + "]")
    }

    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(TAG, "video: Enabled [" + getSessionTimeString() + "]")
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        Log.d(TAG, "audio: DecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]")
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        Log.d(TAG, "video: DecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]")
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // The format is printed through getFormatString, so only fields that have values appear.
        Log.d(TAG, "audio: FormatChanged  [" + getSessionTimeString() + ", " + getFormatString(format) + "]")
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        Log.d(TAG, "video: FormatChanged  [" + getSessionTimeString() + ", " + getFormatString(format) + "]")
    }

    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(TAG, "audio: Disabled [" + getSessionTimeString() + "]")
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(TAG, "video: Disabled [" + getSessionTimeString() + "]")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        Log.d(TAG, "droppedFrames [" + getSessionTimeString() + ", " + droppedFrames + "]")
    }

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {
        // The DRM session state is printed as its raw int.
        Log.d(TAG, "drmSessionAcquired [" + getSessionTimeString() + ", state: " + state + "]")
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        // A null mediaPeriodId is not an error here: the safe call inside the string concatenation
        // prints "period: null".
        Log.d(
            TAG,
            "drmKeysLoaded [" + getSessionTimeString() + ", window: " + windowIndex + ", period: " +
                mediaPeriodId?.periodUid + "]"
        )
    }

    override fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, error: Exception) {
        // The exception is passed to Log.e, so its stack trace is logged with the message.
        Log.e(
            TAG,
            "internalError [" + getSessionTimeString() + ", drmSessionManagerError, window: " + windowIndex +
                ", period: " + mediaPeriodId?.periodUid + "]",
            error
        )
    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        Log.d(
            TAG,
            "drmKeysRestored [" + getSessionTimeString() + ", window: " + windowIndex + ", period: " +
                mediaPeriodId?.periodUid + "]"
        )
    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        Log.d(
            TAG,
            "drmKeysRemoved [" + getSessionTimeString() + ", window: " + windowIndex + ", period: " +
                mediaPeriodId?.periodUid + "]"
        )
    }

    /**
     * Finds the first group in tracks whose media track group has the same id and asks whether
     * track i is selected. The "== true" turns a missing group, which gives null, into false.
     */
    private fun trackSelected(tracks: Tracks, group: TrackGroup, i: Int): Boolean {
        return tracks.groups.firstOrNull {
            it.mediaTrackGroup.id == group.id
        }?.isTrackSelected(i) == true
    }

    override fun onDrmSessionReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        Log.d(
            TAG,
            "drmSessionReleased [" + getSessionTimeString() + ", window: " + windowIndex + ", period: " +
                mediaPeriodId?.periodUid + "]"
        )
    }

    private fun getSessionTimeString(): String {
        // Elapsed time since construction in milliseconds, converted to seconds text by
        // getTimeString.
        return getTimeString(SystemClock.elapsedRealtime() - startTimeMs)
    }

    private fun getTimeString(timeMs: Long): String {
        // C.TIME_UNSET prints as "?". Otherwise the value is divided into float seconds, so 90500
        // ms gives "90.50".
        return if (timeMs == C.TIME_UNSET) "?" else TIME_FORMAT.format(timeMs / 1000f)
    }

    private fun getStateString(state: Int): String {
        // Player states map to one-letter codes; any unknown value prints "?".
        return when (state) {
            Player.STATE_BUFFERING -> "B"
            Player.STATE_ENDED -> "E"
            Player.STATE_IDLE -> "I"
            Player.STATE_READY -> "R"
            else -> "?"
        }
    }

    private fun getPlayWhenReadyChangeReason(reason: Int): String {
        // Abbreviates each reason to its initials; user request prints "UR" and end of media item
        // prints "EOMI". Unlisted reasons print "?".
        return when (reason) {
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "UR"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "AFL"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "ABN"
            Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "R"
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "EOMI"
            else -> "?"
        }
    }

    private fun getFormatSupportString(formatSupport: Int): String {
        // Support constants from the track mapping map to short labels, and values outside this
        // list print "?".
        return when (formatSupport) {
            C.FORMAT_HANDLED -> "YES"
            C.FORMAT_UNSUPPORTED_SUBTYPE -> "NO_UNSUPPORTED_TYPE"
            C.FORMAT_UNSUPPORTED_TYPE -> "NO"
            C.FORMAT_EXCEEDS_CAPABILITIES -> "NO_EXCEEDS_CAPABILITIES"
            else -> "?"
        }
    }

    private fun getAdaptiveSupportString(trackCount: Int, adaptiveSupport: Int): String {
        // With fewer than two tracks there is nothing to switch between, so the support value is
        // ignored.
        if (trackCount < 2) {
            return "N/A"
        }
        // Seamless switching prints "YES", non-seamless switching prints "YES_NOT_SEAMLESS" and no
        // support prints "NO".
        return when (adaptiveSupport) {
            RendererCapabilities.ADAPTIVE_SEAMLESS -> "YES"
            RendererCapabilities.ADAPTIVE_NOT_SEAMLESS -> "YES_NOT_SEAMLESS"
            RendererCapabilities.ADAPTIVE_NOT_SUPPORTED -> "NO"
            else -> "?"
        }
    }

    /**
     * Starts with id and sample MIME type, then appends each optional field only when it is set. A
     * 1280x720 video at 30 fps gives "res=1280x720, fps=30.0", while an audio format gets channels
     * and sample_rate instead.
     */
    private fun getFormatString(format: Format?): String {
        if (format == null) {
            return "null"
        }
        val builder = StringBuilder()
        builder.append("id=" + format.id + ", mimeType=" + format.sampleMimeType)
        if (format.bitrate != Format.NO_VALUE) {
            builder.append(", bitrate=" + format.bitrate)
        }
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            builder.append(", res=" + format.width + "x" + format.height)
        }
        // frameRate is a float, so NO_VALUE is converted before comparing.
        if (format.frameRate != Format.NO_VALUE.toFloat()) {
            builder.append(", fps=" + format.frameRate)
        }
        if (format.channelCount != Format.NO_VALUE) {
            builder.append(", channels=" + format.channelCount)
        }
        if (format.sampleRate != Format.NO_VALUE) {
            builder.append(", sample_rate=" + format.sampleRate)
        }
        if (format.language != null) {
            builder.append(", language=" + format.language)
        }
        return builder.toString()
    }

    private fun getTrackStatusString(selected: Boolean): String {
        // The fixed-width markers keep selected and unselected track lines aligned in the log.
        return if (selected) "[X]" else "[ ]"
    }

    private companion object {
        private const val TAG = "PlayerLogger"
        /**
         * A US locale always uses "." as the decimal separator. With grouping off, 1234.5 seconds
         * prints as "1234.50" rather than "1,234.50". The fraction is fixed at exactly two digits.
         */
        private val TIME_FORMAT: NumberFormat = NumberFormat.getInstance(Locale.US).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            isGroupingUsed = false
        }
    }
}
