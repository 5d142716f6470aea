/*
 * Declares the timeline math for ad-aware seeking. One method maps a time plus an offset on a
 * timeline to seek information, and the other recomputes the seekable range from a start time.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime
import com.solroria.common.time.TimeRange

interface AdTimelineManager {
    fun calculateSeekInfo(
        timeline: TimelineWrapper,
        time: ReTime,
        offset: ReTime
    ): SeekInfo?

    fun seekableRangeChange(
        start: ReTime,
        offset: ReTime,
        timeline: TimelineWrapper
    ): TimeRange
}
