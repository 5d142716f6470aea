/*
 * Builds a TimelineWrapper snapshot of an ExoPlayer Timeline on the main thread. It converts each
 * window to a WindowWrapper in index order and keeps the one at the given current index.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.google.android.exoplayer2.Timeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Converts [Timeline] to [TimelineWrapper] through mapping windows to [WindowWrapper].
 *
 * @param currentWindowIndex Index of the current window in this timeline,
 * could be null if it doesn't exist
 * (e.g. when trying to convert [Timeline.EMPTY]).
 *
 * @return [TimelineWrapper] instance
 */
internal suspend fun Timeline.buildTimelineWrapper(currentWindowIndex: Int?): TimelineWrapper =
    withContext(Dispatchers.Main) {
        var currentContentWindow: WindowWrapper? = null
        val windows = mutableListOf<WindowWrapper>()

        // One Window object is reused for every index, because getWindow overwrites it in place.
        // Each wrapper must therefore be built before the next fill.
        val window = Timeline.Window()
        for (i in 0 until windowCount) {
            getWindow(i, window)

            val windowWrapper = window.buildWindowWrapper()
            if (currentWindowIndex != null && i == currentWindowIndex) {
                // Remember the wrapper of the window at the current index
                currentContentWindow = windowWrapper
            }
            windows.add(windowWrapper)
        }

        // An empty timeline gives null windows, not an empty list. A current index that is null or
        // outside 0 until windowCount leaves currentContentWindow null.
        TimelineWrapper(
            currentContentWindow,
            currentWindowIndex,
            windows.ifEmpty { null }
        )
    }
