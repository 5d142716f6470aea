/*
 * Reads a Timeline.Window's tag, start and duration on the main thread into a WindowWrapper in
 * milliseconds.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Timeline
import com.solroria.common.time.MilliSeconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Converts [Timeline.Window] to [WindowWrapper].
 *
 * @return [WindowWrapper] instance
 */
internal suspend fun Timeline.Window.buildWindowWrapper() =
    withContext(Dispatchers.Main) {
        WindowWrapper(
            tag,
            startTime = MilliSeconds(
                if (windowStartTimeMs == C.TIME_UNSET) {
                    0L
                } else {
                    windowStartTimeMs
                }
            ),
            duration = MilliSeconds(
                if (durationMs == C.TIME_UNSET) {
                    0L
                } else {
                    durationMs
                }
            )
        )
    }
