/*
 * Passes every ReExoTimelineListener callback on to a fixed list of listeners, so callers need to
 * hold only one listener.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

/**
 * Each call goes to the listeners in list order. If one listener throws, the listeners after it
 * are not called for that event. With an empty list, every callback does nothing.
 */
internal class TimelineListeners(
    private val listeners: List<ReExoTimelineListener>
) : ReExoTimelineListener {
    override fun onPrerollInsertionComplete() {
        listeners.forEach { listener -> listener.onPrerollInsertionComplete() }
    }

    override fun onAdStarted(adInfo: TimelineAdInfo) {
        listeners.forEach { listener -> listener.onAdStarted(adInfo) }
    }

    override fun onAdCompleted(adInfo: TimelineAdInfo) {
        listeners.forEach { listener -> listener.onAdCompleted(adInfo) }
    }

    override fun onAdBreakStarted(adInfo: TimelineAdInfo) {
        listeners.forEach { listener -> listener.onAdBreakStarted(adInfo) }
    }

    override fun onAdBreakCompleted(adInfo: TimelineAdInfo) {
        listeners.forEach { listener -> listener.onAdBreakCompleted(adInfo) }
    }

    /**
     * The start and end values are passed on to every listener unchanged.
     */
    override fun onSeekableRangeChanged(start: ReTime, end: ReTime) {
        listeners.forEach { listener -> listener.onSeekableRangeChanged(start, end) }
    }

    override fun onDurationChanged(duration: ReTime) {
        listeners.forEach { listener -> listener.onDurationChanged(duration) }
    }

    override fun onDiscontinuityCount() {
        listeners.forEach { listener -> listener.onDiscontinuityCount() }
    }
}
