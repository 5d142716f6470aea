/*
 * Turns a stream of playhead times into listener callbacks and fires one-shot actions scheduled
 * near the current time. timeCallback reports each new time together with the previous one, then
 * runs and drops every scheduled action whose time falls within 250 ms either side. The add and
 * clear methods change the same list that the collector reads.
 */
package com.solroria.adinsertion.exoplayer.callbacks

import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.components.ScheduledAction
import com.solroria.adinsertion.components.TimeTracker
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal class TimeTrackerImpl(private val callbackListener: PlayerCallbackListener) :
    TimeTracker {
    private val scheduledActions = mutableListOf<ScheduledAction>()
    /**
     * Starts at -1 ms, so the first timeChange call reports that as the previous playhead.
     */
    private var prevPlayhead: ReTime = MilliSeconds(-1)

    override suspend fun timeCallback(time: Flow<ReTime>) {
        time.distinctUntilChanged().collect { currentTime ->
            callbackListener.timeChange(currentTime, prevPlayhead)
            prevPlayhead = currentTime
            // For example, a playhead of 10,000 ms matches actions between 9,750 and 10,250 ms.
            val timeRange = (currentTime - OFFSET)..(currentTime + OFFSET)
            val doActions = scheduledActions.filter { timeRange.contains(it.time.convertToSeconds()) }
            // Removal runs over the filtered copy rather than the list being iterated, so each
            // action fires at most once.
            doActions.forEach { (it.action)();scheduledActions.remove(it) }
        }
    }

    override fun addScheduledAction(time: ReTime, action: () -> Unit) {
        scheduledActions.add(ScheduledAction(time, action))
    }

    override fun clearAllScheduledActions() {
        scheduledActions.clear()
    }

    companion object {
        private val OFFSET: MilliSeconds = MilliSeconds(250)
    }
}
