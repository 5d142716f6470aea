/*
 * Hands each source emission to a BreakDataPairCollector, which turns it into a playout response
 * and ad-break pair for the session item.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.SessionItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BreakDataPairFlow(private val source: Flow<Any>, private val sessionItem: SessionItem) : Flow<Pair<*, *>> {

	override suspend fun collect(collector: FlowCollector<Pair<*, *>>) {
		source.collect(BreakDataPairCollector(collector, sessionItem))
	}
}
