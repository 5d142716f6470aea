/*
 * Factories of the MediaTailor tracking pieces: the beacon dispatcher, the analytics session of
 * the main asset and the analytics session of a live pre-roll.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

internal interface MediaTailorAdTrackingDispatcherFactory {
    fun createDispatcher(enableCaching: Boolean): MediaTailorAdTrackingDispatcher
}

internal interface MediaTailorAnalyticsSessionFactory {
    fun createSession(
        trackingUrl: String,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPaginationEnabled: Boolean,
    ): MediaTailorAnalyticsSession
}

internal interface LivePrerollAnalyticsSessionFactory {
    fun createSession(livePrerollAdBreaks: List<VmapAdBreak>, disablePreInit: Boolean): MediaTailorLivePrerollAnalyticsSession
}
