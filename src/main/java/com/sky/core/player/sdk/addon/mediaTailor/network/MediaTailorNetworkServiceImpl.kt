/*
 * Carries out MediaTailor network calls. The bootstrap and tracking fetches go through NetworkApi,
 * and their raw response text is decoded into typed models with the shared JSON parser from
 * ResourcePool. Every ad, ad break and companion tracking trigger is handed unchanged to the
 * Freewheel tracking interactor. No state is kept between calls; the class holds only its two
 * collaborators.
 */
package com.sky.core.player.sdk.addon.mediaTailor.network

import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.util.ResourcePool
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractor
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorTrackingResponse
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapParameters
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapResponse
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.addon.networkLayer.Request

import io.ktor.http.URLBuilder
import io.ktor.http.decodeURLQueryComponent

internal class MediaTailorNetworkServiceImpl(
    private val networkApi: NetworkApi,
    private val freewheelTracking: FreewheelTrackingInteractor,
) : MediaTailorNetworkService {
    /**
     * Sends the builder's method, body and headers to bootstrapUrl; only the query string is
     * decided here.
     */
    override suspend fun getBootstrapResponse(
        bootstrapUrl: String,
        bootstrapParams: MediaTailorBootstrapParameters,
        disablePreInit: Boolean,
    ): MediaTailorBootstrapResponse {
        val queryParams =
            mutableMapOf<String, String>().apply {
                // A false flag adds nothing, so the URL carries either disablePreInit=true or no
                // such parameter at all.
                if (disablePreInit) put("disablePreInit", "true")
            }
        val request =
            Request(
                url = bootstrapUrl,
                method = bootstrapParams.requestMethod,
                requestData = bootstrapParams.requestParams,
                headers = bootstrapParams.headers.mapValues { it.value.toString() },
                queryParams = queryParams,
            )
        val mediaTailorBootstrapServiceResponse =
            networkApi.call(request)
        // If the call failed, getOrThrow throws before any decoding. A body that lacks manifestUrl
        // or trackingUrl also makes decoding throw.
        return ResourcePool
            .jsonParser()
            .decodeFromString(
                MediaTailorBootstrapResponse.serializer(),
                mediaTailorBootstrapServiceResponse.getOrThrow().response,
            )
    }

    /**
     * Appends both query maps to analyticsUrl and issues a plain GET with no body.
     */
    override suspend fun getTrackingResponse(
        analyticsUrl: String,
        queryParameters: Map<String, String>?,
        encodedQueryParameters: Map<String, String>?,
    ): MediaTailorTrackingResponse {
        val urlBuilder =
            URLBuilder(analyticsUrl).apply {
                // URLBuilder encodes these values when the string is built. Setting a key replaces
                // any value the URL already has for it, so ?a=1 with {a=2} yields a=2.
                queryParameters?.forEach { (key, value) -> parameters[key] = value }
                // These values are inserted without further encoding, so callers pass them already
                // percent-encoded.
                encodedQueryParameters?.forEach { (key, value) -> parameters[key] = value.decodeURLQueryComponent() }
            }
        val request =
            Request.get(
                urlBuilder.buildString(),
            )
        val mediaTailorTrackingServiceResponse =
            networkApi.call(
                request,
            )
        // Unwraps the same way as the bootstrap path: a failed call throws from getOrThrow before
        // parsing.
        return ResourcePool
            .jsonParser()
            .decodeFromString(
                MediaTailorTrackingResponse.serializer(),
                mediaTailorTrackingServiceResponse.getOrThrow().response,
            )
    }

    /**
     * Delegates to the Freewheel tracking interactor with the same ad, type and timeout. This
     * trigger and the four after it add no logic of their own.
     */
    override suspend fun triggerAdTrackingEvent(
        ad: VastAdData,
        trackingType: TrackingType,
        timeout: Long,
    ) {
        freewheelTracking.triggerAdTrackingEvent(
            ad = ad,
            trackingType = trackingType,
            timeout = timeout,
        )
    }

    /**
     * The fully qualified parameter type is the same class as the imported VmapNonLinearAdData.
     */
    override suspend fun triggerNonLinearAdTrackingEvent(
        ad: com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData,
        trackingType: TrackingType,
        timeout: Long,
    ) {
        freewheelTracking.triggerNonLinearAdTrackingEvent(
            ad = ad,
            trackingType = trackingType,
            timeout = timeout,
        )
    }

    override suspend fun triggerAdBreakTrackingEvent(
        adBreak: VmapAdBreak,
        trackingType: TrackingType,
        timeout: Long,
    ) {
        freewheelTracking.triggerAdBreakTrackingEvent(
            adBreak = adBreak,
            trackingType = trackingType,
            timeout = timeout,
        )
    }

    override suspend fun triggerCompanionAdTrackingEvent(
        ad: com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData,
        trackingType: TrackingType,
        timeout: Long,
    ) {
        freewheelTracking.triggerCompanionAdTrackingEvent(
            ad = ad,
            trackingType = trackingType,
            timeout = timeout,
        )
    }

    /**
     * Passes the whole companion break on; any per-companion handling is left to the interactor.
     */
    override suspend fun triggerCompanionAdBreakTrackingEvent(
        ad: com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData,
        trackingType: TrackingType,
        timeout: Long,
    ) {
        freewheelTracking.triggerCompanionAdBreakTrackingEvent(
            ad = ad,
            trackingType = trackingType,
            timeout = timeout,
        )
    }
}
