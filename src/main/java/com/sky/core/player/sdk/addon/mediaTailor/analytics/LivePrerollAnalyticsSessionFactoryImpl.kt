/*
 * Builds a live pre-roll analytics session for a list of VMAP breaks. Each call asks the
 * tracking-dispatcher factory for a dispatcher and hands it, with the breaks and the shared
 * logger, to the session implementation.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

internal class LivePrerollAnalyticsSessionFactoryImpl(
    private val logger: NativeLogger,
    private val mediaTailorAdTrackingDispatcherFactory: MediaTailorAdTrackingDispatcherFactory
) : LivePrerollAnalyticsSessionFactory {

    override fun createSession(
        livePrerollAdBreaks: List<VmapAdBreak>,
        disablePreInit: Boolean
    ): MediaTailorLivePrerollAnalyticsSession {
        // A dispatcher is requested for every session built here, rather than being kept on the
        // factory and reused.
        val dispatcher = mediaTailorAdTrackingDispatcherFactory.createDispatcher(disablePreInit)
        return MediaTailorLivePrerollAnalyticsSessionImpl(
            livePrerollVmapBreaks = livePrerollAdBreaks,
            mediaTailorAdTrackingDispatcher = dispatcher,
            logger = logger
        )
    }
}
