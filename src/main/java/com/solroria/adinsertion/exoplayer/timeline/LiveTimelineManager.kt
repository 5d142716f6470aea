/*
 * Finds which timeline window holds a live time plus offset and returns that window's index and
 * in-window position for seeking. It also builds the seekable range up to the end of the last
 * untagged window.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime
import com.solroria.common.time.TimeRange
import com.solroria.common.time.orZero

/**
 * Calculates seek targets and the seekable range for live timelines.
 */
class LiveTimelineManager : AdTimelineManager {

    override fun calculateSeekInfo(
        timeline: TimelineWrapper,
        time: ReTime,
        offset: ReTime
    ): SeekInfo? {
        // Start index of the current run of consecutive ad windows; any content window resets it.
        var firstAd: Int? = null
        timeline.windows?.withIndex()?.forEach { (windowIndex, window) ->
            if (window.tag is TimelineAdInfo) {
                if (firstAd == null) {
                    firstAd = windowIndex
                }
            } else {
                // There _should_ be only one consecutive group of ads.
                firstAd = null
            }

            val windowPosition = time + offset
            if (windowPosition in (window.startTime..window.endTime)) {
                // A hit in an ad seeks to the start of its run at zero: with ads at 2 and 3 and a
                // hit in 3, the result is window 2.
                return if (window.tag is TimelineAdInfo) {
                    // Get first consecutive ad index
                    val adWindowIndex = firstAd ?: windowIndex
                    SeekInfo(adWindowIndex, ReTime.ZERO_TIME)
                } else {
                    SeekInfo(windowIndex, windowPosition - window.startTime)
                }
            }
        }
        // Null when no window holds the position or the timeline has no windows.
        return null
    }

    override fun seekableRangeChange(
        start: ReTime,
        offset: ReTime,
        timeline: TimelineWrapper
    ): TimeRange {
        // The last window without a tag is the last content window
        val lastWindow = timeline.windows?.lastOrNull { it.tag == null }
        val playerDuration = lastWindow?.endTime.orZero()
        return (start - offset)..(playerDuration - offset)
    }
}
