/*
 * Serves as a flow catch handler. On any upstream error it logs under the ad manager's tag. It
 * then emits the original playout response paired with an empty ad-break holder, so session setup
 * goes on without ads.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import kotlinx.coroutines.flow.FlowCollector

private class ErrorFallbackCollector(
	private val sessionAdManager: SessionAdManagerImpl,
	private val response: PlayoutResponse
) : suspend (FlowCollector<Pair<PlayoutResponse, AdBreakDataHolder>>, Throwable) -> Unit {

	override suspend fun invoke(collector: FlowCollector<Pair<PlayoutResponse, AdBreakDataHolder>>, throwable: Throwable) {
		CvLog.e(sessionAdManager.tag, throwable) { "Session initialisation has caught an error and proceeded without the ad breaks" }
		collector.emit(Pair(response, AdBreakDataHolder.empty()))
	}

}
