/*
 * Callbacks that a timeline reports to: preroll insertion finishing, ads and ad breaks starting
 * and completing, changes to the seekable range and duration, and discontinuities.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

interface ReExoTimelineListener {
    fun onPrerollInsertionComplete()

    fun onAdStarted(adInfo: TimelineAdInfo)

    fun onAdCompleted(adInfo: TimelineAdInfo)

    fun onAdBreakStarted(adInfo: TimelineAdInfo)

    fun onAdBreakCompleted(adInfo: TimelineAdInfo)

    fun onSeekableRangeChanged(start: ReTime, end: ReTime)

    fun onDurationChanged(duration: ReTime)

    fun onDiscontinuityCount()
}
