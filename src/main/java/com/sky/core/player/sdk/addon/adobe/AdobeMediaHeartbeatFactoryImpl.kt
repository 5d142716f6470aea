/*
 * Builds the heartbeat wrapper by pairing the analytics provider with a newly created Adobe Media
 * tracker.
 */
package com.sky.core.player.sdk.addon.adobe

import com.adobe.marketing.mobile.Media

class AdobeMediaHeartbeatFactoryImpl : AdobeMediaHeartbeatFactory {
    override fun makeAdobeMediaHeartbeat(
        analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider,
        configuration: AdobeMediaConfiguration,
        downloadedContent: Boolean,
        trackDownloads: Boolean
    ): AdobeMediaHeartbeatWrapper =
        AdobeMediaHeartbeatWrapperImpl(
            analyticsProvider = analyticsProvider,
            adobeMediaHeartbeat = Media.createTracker(
                hashMapOf(
                    "config.channel" to analyticsProvider.channel,
                    "config.downloadedcontent" to downloadedContent
                )
            ),
            resumed = trackDownloads
        )
}
