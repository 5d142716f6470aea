package com.sky.core.player.sdk.addon.mediaTailor.network

import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapParameters
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapResponse
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorTrackingResponse

/**
 * Service interface for MediaTailor interactions.
 * Handles bootstrap requests, tracking, and ad event tracking.
 */
internal interface MediaTailorNetworkService {
    /**
     * Fetches the MediaTailor bootstrap response from the provided URL.
     *
     * @param bootstrapUrl The url of the bootstrap
     * @param bootstrapParams The parameters used to fetch the bootstrap response.
     * @param disablePreInit Whether to disable pre-initialization.
     * @return The bootstrap response.
     */
    suspend fun getBootstrapResponse(
        bootstrapUrl: String,
        bootstrapParams: MediaTailorBootstrapParameters,
        disablePreInit: Boolean,
    ): MediaTailorBootstrapResponse

    /**
     * Fetches the MediaTailor analytics response from the provided URL.
     *
     * @param analyticsUrl The URL used to fetch the tracking response.
     * @param queryParameters The query parameters to add to the URL.
     * @param encodedQueryParameters The already URL-encoded query parameters to add to the URL.
     * @return The tracking response.
     */
    suspend fun getTrackingResponse(
        analyticsUrl: String,
        queryParameters: Map<String, String>? = null,
        encodedQueryParameters: Map<String, String>? = null,
    ): MediaTailorTrackingResponse

    /**
     * Triggers ad event tracking for a specific ad.
     *
     * @param ad The ad to track.
     * @param trackingType The type of tracking event.
     * @param timeout The timeout for the tracking request.
     */
    suspend fun triggerAdTrackingEvent(
        ad: VastAdData,
        trackingType: TrackingType,
        timeout: Long,
    )

    /**
     * Triggers ad event tracking for a non-linear ad.
     *
     * @param ad The non-linear ad to track.
     * @param trackingType The type of tracking event.
     * @param timeout The timeout for the tracking request.
     */
    suspend fun triggerNonLinearAdTrackingEvent(
        ad: VmapNonLinearAdData,
        trackingType: TrackingType,
        timeout: Long,
    )

    /**
     * Triggers ad break event tracking.
     *
     * @param adBreak The ad break to track.
     * @param trackingType The type of tracking event.
     * @param timeout The timeout for the tracking request.
     */
    suspend fun triggerAdBreakTrackingEvent(
        adBreak: VmapAdBreak,
        trackingType: TrackingType,
        timeout: Long,
    )

    /**
     * Triggers tracking for a specific companion ad.
     *
     * @param ad The companion ad to track.
     * @param trackingType The type of tracking event.
     * @param timeout The timeout for the tracking request.
     */
    suspend fun triggerCompanionAdTrackingEvent(
        ad: VmapCompanionAdData,
        trackingType: TrackingType,
        timeout: Long,
    )

    /**
     * Triggers tracking for a specific ad break and its companion ads.
     *
     * @param ad The companion ad break to track.
     * @param trackingType The type of tracking event.
     * @param timeout The timeout for the tracking request.
     */
    suspend fun triggerCompanionAdBreakTrackingEvent(
        ad: VmapCompanionAdBreakData,
        trackingType: TrackingType,
        timeout: Long,
    )
}
