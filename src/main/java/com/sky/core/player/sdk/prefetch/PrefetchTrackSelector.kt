/*
 * Chooses which tracks to download when prefetching. Every audio, subtitle and image track is
 * kept, while for video only one track per period is kept, picked by the cached bitrate selector.
 * Tracks are grouped by period index, and each group is reduced on its own. The union of the
 * groups is then handed back through the Completable. getStreamKeys (from an older version of this
 * file) turns the chosen tracks back into the stream keys of a prepared DownloadHelper.
 */
package com.sky.core.player.sdk.prefetch

import androidx.media3.common.StreamKey
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.comcast.helio.api.player.trackselection.CachedMediaBitrateSelector
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.DownloadTrackSelector
import com.sky.core.player.sdk.common.downloads.ImageTrack
import com.sky.core.player.sdk.common.downloads.SubtitleTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.common.downloads.VideoTrack
import com.sky.core.player.sdk.cvLogger.CvLog

class PrefetchTrackSelector(
    private val bitrateSelector: CachedMediaBitrateSelector,
) : DownloadTrackSelector {

    override fun onTrackSelectionRequested(tracks: Set<Track>, selection: Completable<Set<Track>>) {
        tracks.forEachIndexed { index, track ->
            CvLog.v(tag) { "Requested track [$index]: $track" }
        }

        // Capturing selected Tracks
        val selectedTracks: Set<Track> = buildSet {
            // Example: periods 0 and 1 each offer video at 1000, 2500 and 5000. If the selector
            // returns index 1 for both, the set gets both 2500 tracks plus all non-video tracks of
            // each period.
            tracks.groupBy { it.periodIndex }.forEach { (_, tracksForPeriodIndex) ->
                addAll(selectTracks(tracksForPeriodIndex))
            }
        }

        selectedTracks.forEachIndexed { index, track ->
            CvLog.v(tag) { "Selected track [$index]: $track" }
        }
        selection.onComplete(selectedTracks)
    }

    private fun selectTracks(tracks: Iterable<Track>): Set<Track> = buildSet {
        addAll(tracks.filterIsInstance<AudioTrack>())
        addAll(tracks.filterIsInstance<SubtitleTrack>())
        addAll(tracks.filterIsInstance<ImageTrack>())

        tracks
            .filterIsInstance<VideoTrack>()
            .takeIf { it.isNotEmpty() }
            ?.let { videoTracks ->
                val bitrateOptions: List<Int> = videoTracks.map { it.getBitrate() }
                // Bitrates are passed in the same order as videoTracks, so the returned index maps
                // straight back. It must lie within the list, or the lookup below throws.
                val selectedIndex = bitrateSelector.selectCachedBitrate(bitrateOptions)

                val selectedVideoTrack = videoTracks[selectedIndex]
                add(selectedVideoTrack)
            }
    }

    private companion object {
        private const val tag = "PrefetchTrackSelector"
    }
}

/**
 * The stream keys of the tracks [predicate] accepts (by period, renderer, group and track index):
 * the helper's selections are replaced by exactly those tracks, renderer by renderer.
 */
internal fun DownloadHelper.getStreamKeys(predicate: (Int, Int, Int, Int) -> Boolean): List<StreamKey> {
    for (periodIndex in 0 until periodCount) {
        clearTrackSelections(periodIndex)
        val mappedTrackInfo = getMappedTrackInfo(periodIndex)
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val groups = mappedTrackInfo.getTrackGroups(rendererIndex)
            val overrides = (0 until groups.length).mapNotNull { groupIndex ->
                val trackIndices = (0 until groups[groupIndex].length).filter { predicate(periodIndex, rendererIndex, groupIndex, it) }
                if (trackIndices.isEmpty()) null else DefaultTrackSelector.SelectionOverride(groupIndex, *trackIndices.toIntArray())
            }
            if (overrides.isNotEmpty()) {
                addTrackSelectionForSingleRenderer(periodIndex, rendererIndex, DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT, overrides)
            }
        }
    }
    return getDownloadRequest(null).streamKeys
}
