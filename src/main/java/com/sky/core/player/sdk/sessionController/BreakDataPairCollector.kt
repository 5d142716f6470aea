/*
 * Converts each Ready value into a pair of its playout response data, converted with toBase for
 * the session item, and its ad-break data holder.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.common.ovp.toBase
import com.sky.core.player.sdk.data.SessionItem
import kotlinx.coroutines.flow.FlowCollector

class BreakDataPairCollector(
	private val collector: FlowCollector<Pair<*, *>>,
	private val sessionItem: SessionItem
) : FlowCollector<Any>{

	override suspend fun emit(value: Any) {
		// The cast throws ClassCastException for any value that is not Ready, so the source must
		// already be filtered.
		val adsReady = value as AddonManager.AdsFetchProgress.Ready
		collector.emit(
			Pair(
				adsReady.adBreakResponse.playoutResponseData.toBase(sessionItem),
				adsReady.adBreakResponse.adBreakDataHolder
			)
		)
	}
}
