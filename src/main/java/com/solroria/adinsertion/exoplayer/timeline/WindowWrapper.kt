/*
 * Holds a window's tag, start and duration as ReTime values, with the end derived from them.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

/**
 * A class that represents wrapper over Timeline.Window
 *
 * @property startTime represents the start time of window
 * @property duration represents window's total duration
 * @property endTime represents the end time of window
 * @property tag custom marker associated with window
 */
data class WindowWrapper(
    val tag: Any?,
    val startTime: ReTime,
    val duration: ReTime
) {
    /**
     * Computed once in the constructor, so copy() recomputes it; it is not part of equals or
     * hashCode.
     */
    val endTime: ReTime = startTime + duration
}
