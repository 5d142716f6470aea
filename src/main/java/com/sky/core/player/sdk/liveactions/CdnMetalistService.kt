/*
 * Contract for a live-action metalist service: initialise it with stream and CDN details, request
 * data per manifest update period, collect its events, switch CDN, and terminate.
 */
package com.sky.core.player.sdk.liveactions

internal interface CdnMetalistService {
    fun initialise(
        providerVariantId: String?,
        cdnEndPoints: List<com.sky.core.player.sdk.common.ovp.OVP.Cdn>,
        streamStartTimeMs: Long,
        isLiveAsset: Boolean,
        liveActionsConfiguration: LiveActionsConfiguration
    ): Boolean

    fun requestData(manifestUpdatePeriodMs: Long)
    suspend fun listenForMetalistEvents(): kotlinx.coroutines.flow.Flow<CdnMetalistEvent>
    fun setCurrentCdnUrl(cdnUrl: String)
    fun terminate()
}
