/*
 * Maps a VOD position to a seek target and reports the seekable range by walking the wrapped
 * windows in order. A run of consecutive ad windows acts as one break, so seeking into any of them
 * lands at the start of the first. Content windows instead get the remaining offset inside them.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime
import com.solroria.common.time.TimeRange
import com.solroria.common.time.orZero

/**
 * Implementation for VOD content
 */
class VodTimelineManager : AdTimelineManager {
    override fun calculateSeekInfo(
        timeline: TimelineWrapper,
        time: ReTime,
        offset: ReTime
    ): SeekInfo? {
        var accumulatedDuration: ReTime = ReTime.ZERO_TIME
        var timeTmp = time
        // Holds the first index of the current run of ad windows; any content window resets it.
        var currentAdWindowStartIndex: Int? = null
        return timeline.windows?.let {
            it.forEachIndexed { index, window ->
                if (window.tag is TimelineAdInfo) {
                    if (currentAdWindowStartIndex == null) {
                        currentAdWindowStartIndex = index
                    }
                } else {
                    currentAdWindowStartIndex = null
                }
                accumulatedDuration += window.duration
                // Example: windows of 10s content, 5s ad and 5s ad, with time 17s. The sum reaches
                // 20s at index 2, an ad, so the result is index 1 at zero. Time 8s gives index 0
                // at 8s.
                if (accumulatedDuration >= time) {
                    return if (window.tag is TimelineAdInfo) {
                        SeekInfo(
                            windowIndex = currentAdWindowStartIndex ?: index,
                            positionInWindow = ReTime.ZERO_TIME
                        )
                    } else {
                        SeekInfo(windowIndex = index, positionInWindow = timeTmp)
                    }
                }

                timeTmp -= window.duration
            }

            // A null window list, or a time beyond the summed durations, yields null.
            null
        }
    }

    override fun seekableRangeChange(
        start: ReTime,
        offset: ReTime,
        timeline: TimelineWrapper
    ): TimeRange =
        ReTime.ZERO_TIME.rangeTo(timeline.getFullDuration())

    /**
     * Sums the durations of every window except preroll ads, including windows whose tag is not ad
     * info.
     */
    private fun TimelineWrapper.getFullDuration(): ReTime =
        windows?.filter {
            val tag = it.tag
            (tag as? TimelineAdInfo)?.type != TimelineAdType.PREROLL
        }?.fold<WindowWrapper, ReTime>(ReTime.ZERO_TIME) { acc, window ->
            acc + window.duration
        }.orZero()
}
