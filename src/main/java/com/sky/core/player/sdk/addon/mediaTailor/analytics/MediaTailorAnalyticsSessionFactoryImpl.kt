/*
 * Builds the main-asset MediaTailor analytics session from a tracking URL and the playback-mode
 * flags. A relative URL is first resolved against the proxy endpoint. Each session gets a fresh
 * repository from repoFactory. It also gets a dispatcher whose casting flag matches the session's,
 * while the network service, scope and logger are shared between sessions.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import kotlinx.coroutines.CoroutineScope

internal class MediaTailorAnalyticsSessionFactoryImpl(
    private val proxyEndpoint: String,
    private val networkService: MediaTailorNetworkService,
    private val repoFactory: () -> MediaTailorAdRepository,
    private val scope: CoroutineScope,
    private val logger: NativeLogger,
    private val mediaTailorAdTrackingDispatcherFactory: MediaTailorAdTrackingDispatcherFactory
) : MediaTailorAnalyticsSessionFactory {
    override fun createSession(
        trackingUrl: String,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPaginationEnabled: Boolean
    ): MediaTailorAnalyticsSession {
        val proxiedUrl = when (URLComponents(url = trackingUrl).scheme) {
            null -> "https://$proxyEndpoint$trackingUrl"
            else -> trackingUrl
        }
        // The repository from repoFactory is cast to MediaTailorMainAssetAdRepository. A factory
        // returning any other repository type makes this call throw ClassCastException.
        return MediaTailorAnalyticsSessionImpl(
            analyticsUrl = proxiedUrl,
            networkService = networkService,
            repo = repoFactory() as MediaTailorMainAssetAdRepository,
            scope = scope,
            isAdsOnPauseEnabled = isAdsOnPauseEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            isInfiniteDvrWindow = isInfiniteDvrWindow,
            disablePreInit = disablePreInit,
            mediaTailorAdTrackingDispatcher = mediaTailorAdTrackingDispatcherFactory.createDispatcher(enableCaching = disablePreInit),
            logger = logger,
            isPaginationEnabled = isPaginationEnabled
        )
    }
}
