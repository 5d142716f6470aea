/*
 * Declares a timer that takes events, prefetched engine events and flush requests, and reports
 * startup totals.
 */
package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.sessionController.PrecursorSessionState
import java.util.Queue

public interface VideoStartupTimer {
    public fun setPrefetchEvents(events: Queue<PrecursorSessionState>)

    public fun getVstTotals(): List<VideoStartupTimeDataItem>

    public fun log(logEvent: Event)

    public fun flush(function: () -> Unit)
}
