/*
 * Forwards a value to the wrapped collector only when it is an AdsFetchProgress.Ready; nulls and
 * other values are dropped silently.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.addon.AddonManager
import kotlinx.coroutines.flow.FlowCollector

class AdsReadyCollector(
	private val collector: FlowCollector<AddonManager.AdsFetchProgress.Ready>
) : FlowCollector<Any?> {

	override suspend fun emit(value: Any?) {
		if (value is AddonManager.AdsFetchProgress.Ready) {
			collector.emit(value)
		}
	}
}
