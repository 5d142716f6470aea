/*
 * Fetches FreeWheel ad responses over the network and passes every ad tracking event on to a
 * separate tracking interactor. Its three dependencies come from the Kodein container held by the
 * args. getAds builds a GET request that carries the device's user agent and returns the raw
 * response body. Each trigger method hands its data, tracking type and time through unchanged.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.FreewheelRequestParams
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.addon.networkLayer.Request

import org.kodein.di.instance

internal class FreewheelInteractorImpl(args: FreewheelInteractorArgs) : FreewheelInteractor {
    /**
     * Kodein instance() delegates are resolved on first access, so a missing binding fails when it
     * is first used rather than at construction.
     */
    private val networkApi: NetworkApi by args.kodein.instance()
    private val deviceContext: DeviceContext by args.kodein.instance()
    private val trackingInteractor: FreewheelTrackingInteractor by args.kodein.instance()

    /**
     * Fetches ads from the FreeWheel service using the provided request parameters.
     *
     * @param params The request parameters for fetching ads.
     * @return The response from the FreeWheel service containing the ads.
     */
    override suspend fun getAds(params: FreewheelRequestParams): String {
        // The only header sent is the user agent taken from the device context.
        val headers = mapOf("User-Agent" to deviceContext.userAgent)
        val request = Request.get(headers = headers, url = params.requestUrl)
        // getOrThrow turns a failed call into an exception thrown to the caller; on success the
        // untyped response body is returned for the caller to interpret.
        return networkApi.call(request).getOrThrow().response
    }

    override suspend fun triggerAdTrackingEvent(data: VastAdData, type: TrackingType, time: Long) {
        // No filtering or deduplication happens here; every event goes straight to the tracking
        // interactor.
        trackingInteractor.triggerAdTrackingEvent(data, type, time)
    }

    override suspend fun triggerNonLinearAdTrackingEvent(
        data: VmapNonLinearAdData,
        type: TrackingType,
        time: Long,
    ) {
        trackingInteractor.triggerNonLinearAdTrackingEvent(data, type, time)
    }

    override suspend fun triggerAdBreakTrackingEvent(
        vab: VmapAdBreak,
        type: TrackingType,
        time: Long,
    ) {
        trackingInteractor.triggerAdBreakTrackingEvent(vab, type, time)
    }

    override suspend fun triggerCompanionAdBreakTrackingEvent(
        data: VmapCompanionAdBreakData,
        type: TrackingType,
        time: Long,
    ) {
        trackingInteractor.triggerCompanionAdBreakTrackingEvent(data, type, time)
    }

    override suspend fun triggerCompanionAdTrackingEvent(
        data: VmapCompanionAdData,
        type: TrackingType,
        time: Long,
    ) {
        trackingInteractor.triggerCompanionAdTrackingEvent(data, type, time)
    }
}
