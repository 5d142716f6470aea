/*
 * Wraps any flow and passes downstream only its AdsFetchProgress.Ready values, filtering each
 * emission through an AdsReadyCollector.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.addon.AddonManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdsReadyFlow(private val source: Flow<*>) : Flow<AddonManager.AdsFetchProgress.Ready> {
	override suspend fun collect(collector: FlowCollector<AddonManager.AdsFetchProgress.Ready>) {
		source.collect(AdsReadyCollector(collector))
	}
}
