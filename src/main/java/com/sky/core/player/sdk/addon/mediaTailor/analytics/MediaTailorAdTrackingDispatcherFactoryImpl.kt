/*
 * Creates a new tracking dispatcher on every call. Each dispatcher shares this factory's network
 * service, coroutine scope, replay buffer and logger.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorCachedTrackingEvent
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import kotlinx.coroutines.CoroutineScope

internal class MediaTailorAdTrackingDispatcherFactoryImpl(
    private val networkService: MediaTailorNetworkService,
    private val scope: CoroutineScope,
    private val replayBuffer: ReplayBuffer<MediaTailorCachedTrackingEvent>,
    private val logger: NativeLogger
) : MediaTailorAdTrackingDispatcherFactory {

    /**
     * The casting flag is the only per-call input, so dispatchers from one factory differ only in
     * isStreamCasting.
     */
    override fun createDispatcher(enableCaching: Boolean): MediaTailorAdTrackingDispatcher =
        MediaTailorAdTrackingDispatcherImpl(
            networkService = networkService,
            scope = scope,
            replayBuffer = replayBuffer,
            enableCaching = enableCaching,
            logger = logger
        )
}
