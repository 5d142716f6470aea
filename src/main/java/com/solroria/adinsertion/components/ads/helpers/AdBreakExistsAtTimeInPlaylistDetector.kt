/*
 * Detects whether a millisecond time falls in a segment tagged with CUE. If it does, the detector
 * returns the start of the nearest earlier segment without a CUE tag. calculate finds the segment,
 * rejects misses and untagged segments, then scans backwards.
 */
package com.solroria.adinsertion.components.ads.helpers

import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist

class AdBreakExistsAtTimeInPlaylistDetector(val time: Long, val playlist: HlsMediaPlaylist) {

    fun calculate(): Long? {
        val indexOfMatchingSegment = indexOfMatchingSegment()
        if (didntFindMatchingSegment(indexOfMatchingSegment)) return null
        if (segmentIsNotInAdBreak(indexOfMatchingSegment)) return null

        // Example: for segments A, B(CUE) and C(CUE) with the time in C, this checks B and then A
        // and returns A's start in milliseconds. It returns null if every earlier segment has a
        // CUE tag.
        return playlist.segments.subList(0, indexOfMatchingSegment)
                .reversed()
                .firstOrNull { segment -> !segment.tags.any { it.contains("CUE") } }?.let { precedingSegment ->
                    precedingSegment.relativeStartTimeUs / 1000L
                }
    }

    private fun segmentIsNotInAdBreak(indexOfMatchingSegment: Int): Boolean {
        return playlist.segments[indexOfMatchingSegment].tags.none { it.contains("CUE") }
    }

    private fun didntFindMatchingSegment(indexOfMatchingSegment: Int): Boolean {
        return indexOfMatchingSegment == -1
    }

    private fun indexOfMatchingSegment(): Int {
        return playlist.segments.indexOfFirst { segment ->
            val segmentStartTimeMs = segment.relativeStartTimeUs / 1000L
            val segmentEndTimeMs = segmentStartTimeMs + segment.durationUs / 1000L
            // Both ends are inclusive, so a time on a boundary matches the earlier segment.
            return@indexOfFirst segmentStartTimeMs <= time && segmentEndTimeMs >= time
        }
    }
}
