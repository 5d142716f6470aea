package com.solroria.adinsertion.exoplayer

import com.solroria.adinsertion.components.TimeTracker
import com.solroria.common.time.CurrentTimelineInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Polls current timeline position.  Inherits all methods from [PlayerPoller].
 * @param name - Text label for this poller.
 * @param timeout - Length of time between polls in milliseconds.
 * @param ioScope - The [CoroutineScope] dispatcher to run on.
 * @param timelineInfo - Provides information about the currently loaded media.
 * @param timeTracker - Used to identify if the content is playing normally or should be waiting for an ad.
 */
class TimePoller(
    name: String,
    timeout: Long,
    ioScope: CoroutineScope,
    timelineInfo: CurrentTimelineInfo,
    val timeTracker: TimeTracker
) : PlayerPoller(name, timeout, ioScope, timelineInfo)
