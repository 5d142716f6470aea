/*
 * Factories of the MediaTailor tracking pieces: the beacon dispatcher, the analytics session of
 * the main asset and the analytics session of a live pre-roll.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

internal interface MediaTailorAdTrackingDispatcherFactory {
    fun createDispatcher(isStreamCasting: Boolean): MediaTailorAdTrackingDispatcher
}

internal interface MediaTailorAnalyticsSessionFactory {
    fun createSession(
        trackingUrl: String,
        isLive: Boolean,
        isVod: Boolean,
        isDvr: Boolean,
        isCasting: Boolean,
        isDebugMode: Boolean,
    ): MediaTailorAnalyticsSession
}

internal interface LivePrerollAnalyticsSessionFactory {
    fun createSession(livePrerollVmapBreaks: List<VmapAdBreak>, isCasting: Boolean): MediaTailorLivePrerollAnalyticsSession
}
