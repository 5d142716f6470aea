/*
 * Creates MediaTailorAdvertServiceImpl objects: collaborators shared by every session are fixed
 * once in the constructor, and the per-session settings arrive with each createService call.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListener
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapParameters
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import kotlinx.coroutines.CoroutineScope

/**
 * Every service this factory builds shares the same proxy endpoint, network service, analytics
 * session factory, listener, coroutine scope, device context and logger.
 */
internal class MediaTailorAdvertServiceFactoryImpl(
    private val proxyEndpoint: String,
    private val networkService: MediaTailorNetworkService,
    private val analyticsSessionFactory: MediaTailorAnalyticsSessionFactory,
    private val analyticsSessionListener: MediaTailorAnalyticsSessionListener,
    private val scope: CoroutineScope,
    private val deviceContext: DeviceContext,
    private val logger: NativeLogger
) : MediaTailorAdvertServiceFactory {

    /**
     * Each call returns a new instance and nothing is cached, so two calls give two independent
     * services even with identical arguments.
     */
    override fun createService(
        bootstrapParams: MediaTailorBootstrapParameters,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPaginationEnabled: Boolean
    ): MediaTailorAdvertService {
        // Named arguments map networkService to client and analyticsSessionListener to listener,
        // and stop the five Boolean flags being swapped by position.
        return MediaTailorAdvertServiceImpl(
            bootstrapParams = bootstrapParams,
            proxyEndpoint = proxyEndpoint,
            networkService = networkService,
            analyticsSessionFactory = analyticsSessionFactory,
            analyticsSessionListener = analyticsSessionListener,
            isAdsOnPauseEnabled = isAdsOnPauseEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            isInfiniteDvrWindow = isInfiniteDvrWindow,
            disablePreInit = disablePreInit,
            scope = scope,
            deviceContext = deviceContext,
            logger = logger,
            isPaginationEnabled = isPaginationEnabled
        )
    }
}
