/*
 * Wraps an adaptive ExoPlayer track selection so that, at the start of playback, it can force a
 * track whose upcoming chunk is already in a cache. After that, it hands control to the wrapped
 * selection for bitrate adaptation. Each updateSelectedTrack call does one of three things: force
 * a cached index, wait out a short countdown, or fall back to the wrapped selection. Until
 * fallback, getSelectedIndex and getSelectedFormat report the forced state. Every other member
 * simply delegates to the wrapped selection.
 */
package com.comcast.helio.api.player.trackselection

import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveBaseTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.comcast.helio.player.media.Media
import com.comcast.helio.source.cache.CachedMedia
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A [ExoTrackSelection] that, while not [disabled], reports the format given by
 * [CachedMediaBitrateSelector.selectPlaybackFormat].
 * The flow used is:
 * 1) Start with selectedIndex = -1
 * 2) see if one of the next chunks is already in the cache, pick the index of its iterator
 * 3) if that index != -1 use it
 * 4) otherwise wait for a few bandwidth samples, then hand over to [trackSelection]
 */
class CachedMediaTrackSelection(
    private val disabled: AtomicBoolean,
    private val cachedMedia: CachedMedia,
    private val trackSelection: ExoTrackSelection, // in charge of picking a track
                                                    // when [disabled] is true
    private val bitrateSelector: CachedMediaBitrateSelector,
) : ExoTrackSelection {

    private companion object {
        private val TAG = CachedMediaTrackSelection::class.java.simpleName
    }

    /**
     * -1 means no cached track is forced, and getSelectedIndex then defers to trackSelection; it
     * is reset to -1 whenever the fallback branch runs.
     */
    private var selectedIndex = -1

    /**
     * Number of track updates to wait for before falling back to [trackSelection].
     */
    private val bandwidthMeterNormalizer = AtomicInteger(3)

    /**
     * While the flag is false, the format is computed by bitrateSelector from the wrapped
     * selection's track group rather than looked up by selectedIndex.
     */
    override fun getSelectedFormat(): Format {
        return when (disabled.get()) {
            true -> trackSelection.selectedFormat
            false -> {
                // Reads the wrapped selection's group through getTrackGroup, which delegates.
                val trackGroup = trackGroup
                bitrateSelector.selectPlaybackFormat(trackGroup)
            }
        }
    }

    /**
     * Reports the forced cached index when one is set, otherwise whatever the wrapped selection
     * currently holds.
     */
    override fun getSelectedIndex(): Int {
        return if (selectedIndex == -1) {
            trackSelection.selectedIndex
        } else selectedIndex
    }

    /**
     * Forces the index of the first chunk iterator whose next chunk is already cached; otherwise waits
     * for a few updates and then lets [trackSelection] pick the track.
     *
     * @param playbackPositionUs the current playback position in microseconds
     * @param bufferedDurationUs the duration of media that's currently buffered starting from the
     * playback position, in microseconds
     * @param availableDurationUs the duration from the current time that we're able and willing to
     * buffer, in microseconds
     * @param queue the list of already buffered chunks
     * @param mediaChunkIterators the list of next chunks to be loaded
     */
    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: List<MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>,
    ) {

        // Index of the first passed iterator whose next chunk's data spec key is in the cache's
        // key set. It is -1 when the cache is null, the flag is already set, the array is empty or
        // no chunk matches. Calling next() moves each checked iterator forward, and checking stops
        // at the first match.
        val cachedRepresentationIndex: Int = cachedMedia.cache.cache?.let { cache ->

            val iterators: Array<MediaChunkIterator>? =
                if (disabled.get() || mediaChunkIterators.isEmpty()) null else mediaChunkIterators
            iterators?.indexOfFirst { it.next() && cache.keys.contains(it.dataSpec.key ?: "") }
        } ?: -1

        // A cached match wins over the countdown and does not consume it. With no match and the
        // counter at 3, calls one to three get 3, 2, 1 from getAndDecrement and only log 2/3, 1/3,
        // 0/3. The fourth call gets 0 and falls back.
        if (!disabled.get() && cachedRepresentationIndex != -1) {
            // we know which track we want to play
            Log.d(TAG, "Forcing track index $cachedRepresentationIndex")
            selectedIndex = cachedRepresentationIndex
        } else if (!disabled.get() && bandwidthMeterNormalizer.andDecrement > 0) {
            Log.d(TAG, "Normalising bandwidth ${bandwidthMeterNormalizer.get()}/3")
        } else {
            Log.d(TAG, "Enabling ABR")
            // Fallback is one-way, because in this code the shared flag is only ever set to true.
            // Every selection built by the same Factory stops forcing cached tracks, and their
            // later calls come straight to this branch.
            disabled.set(true)
            selectedIndex = -1
            // The wrapped selection receives track updates only once fallback has happened.
            trackSelection.updateSelectedTrack(
                playbackPositionUs,
                bufferedDurationUs,
                availableDurationUs,
                queue,
                mediaChunkIterators
            )
        }
    }

    /**
     * Lifecycle, exclusion, queue evaluation and format lookups all delegate to trackSelection, so
     * the wrapped selection's track list defines the index space that selectedIndex uses.
     */
    override fun disable() {
        trackSelection.disable()
    }

    override fun enable() {
        trackSelection.enable()
    }

    override fun evaluateQueueSize(playbackPositionUs: Long, queue: MutableList<out MediaChunk>): Int {
        return trackSelection.evaluateQueueSize(playbackPositionUs, queue)
    }

    override fun excludeTrack(index: Int, exclusionDurationMs: Long): Boolean {
        return trackSelection.excludeTrack(index, exclusionDurationMs)
    }

    override fun getFormat(index: Int): Format {
        return trackSelection.getFormat(index)
    }

    override fun getIndexInTrackGroup(index: Int): Int {
        return trackSelection.getIndexInTrackGroup(index)
    }

    override fun getSelectedIndexInTrackGroup(): Int {
        return (trackSelection).selectedIndexInTrackGroup
    }

    override fun getSelectionData(): Any? {
        return trackSelection.selectionData
    }

    override fun getSelectionReason(): Int {
        return trackSelection.selectionReason
    }

    override fun getTrackGroup(): TrackGroup {
        return trackSelection.trackGroup
    }

    override fun getType(): Int {
        return trackSelection.type
    }

    override fun indexOf(index: Int): Int {
        return trackSelection.indexOf(index)
    }

    override fun indexOf(format: Format): Int {
        return trackSelection.indexOf(format)
    }

    override fun isFocused(): Boolean {
        return trackSelection.isFocused
    }

    override fun isTrackExcluded(index: Int, nowMs: Long): Boolean {
        return trackSelection.isTrackExcluded(index, nowMs)
    }

    override fun length(): Int {
        return trackSelection.length()
    }

    override fun onPlaybackSpeed(speed: Float) {
        trackSelection.onPlaybackSpeed(speed)
    }

    class Factory(
        private val adaptiveBaseTrackSelectionFactory: AdaptiveBaseTrackSelection.Factory,
        private val media: Media?,
        private val bitrateSelector: CachedMediaBitrateSelector,
    ) : ExoTrackSelection.Factory {
        /**
         * One flag per Factory instance, shared by every CachedMediaTrackSelection it creates, so
         * falling back in one renderer's selection ends cached forcing in all of them.
         */
        private val disableCachedMediaTrackSelection = AtomicBoolean(false)

        override fun createTrackSelections(
            definitions: Array<ExoTrackSelection.Definition>,
            bandwidthMeter: BandwidthMeter,
            mediaPeriodId: MediaSource.MediaPeriodId,
            timeline: Timeline,
        ): Array<ExoTrackSelection> {
            // Only AdaptiveBaseTrackSelection results are wrapped, and only when media is a
            // CachedMedia; every other entry, and all entries for other media, pass through
            // unchanged.
            return adaptiveBaseTrackSelectionFactory.createTrackSelections(definitions, bandwidthMeter, mediaPeriodId, timeline).map { ts ->
                if (media is CachedMedia && ts is AdaptiveBaseTrackSelection)
                    CachedMediaTrackSelection(disableCachedMediaTrackSelection, media, ts, bitrateSelector)
                else ts
            }.toTypedArray()
        }
    }
}
