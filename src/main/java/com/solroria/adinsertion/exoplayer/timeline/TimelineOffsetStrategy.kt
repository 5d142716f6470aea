/*
 * Shifts positions and durations measured within a window by an offset that is looked up for each
 * window index through a suspending function.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime
import com.solroria.common.time.orZero

internal class TimelineOffsetStrategy(private val offset: suspend (windowIndex: Int?) -> ReTime?) {
    suspend fun getPositionWithWindowOffsets(
        currentPositionInWindow: ReTime?,
        windowIndex: Int?
    ): ReTime {
        // The offset is looked up again on every call. For example, a position of 5 s in a window
        // whose offset is 60 s gives 65 s.
        return currentPositionInWindow.orZero() + offset(windowIndex).orZero()
    }

    suspend fun getDurationWithWindowOffsets(
        duration: ReTime?,
        windowIndex: Int?
    ): ReTime {
        return duration.orZero() + offset(windowIndex).orZero()
    }
}
