/*
 * Contract for registering time-triggered actions and driving them from a flow of playback times.
 */
package com.solroria.adinsertion.components

import com.solroria.common.time.ReTime

import kotlinx.coroutines.flow.Flow

interface TimeTracker {
    fun addScheduledAction(time: ReTime, action: () -> Unit)
    fun clearAllScheduledActions()
    suspend fun timeCallback(time: Flow<ReTime>)
}
