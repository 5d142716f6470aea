/*
 * A poller whose position readings go to a stall detector. Its timeout argument becomes the base
 * class's polling interval in milliseconds.
 */
package com.solroria.adinsertion.exoplayer

import com.solroria.adinsertion.components.StallDetector
import com.solroria.common.time.CurrentTimelineInfo
import kotlinx.coroutines.CoroutineScope

class StallPoller(
    name: String,
    timeout: Long,
    ioScope: CoroutineScope,
    timelineInfo: CurrentTimelineInfo,
    val stallDetector: StallDetector
): PlayerPoller(name, timeout, ioScope, timelineInfo)
