/*
 * Makes the heartbeat wrapper that reports one session to Adobe media tracking.
 */
package com.sky.core.player.sdk.addon.adobe

interface AdobeMediaHeartbeatFactory {
    /**
     * @param downloadedContent the session plays downloaded content
     * @param trackDownloads the session resumes past its start (AdobeMediaAddon passes
     * playbackStartPos.isPositive())
     */
    fun makeAdobeMediaHeartbeat(
        analyticsProvider: AdobeMediaHeartbeatAnalyticsProvider,
        configuration: AdobeMediaConfiguration,
        downloadedContent: Boolean,
        trackDownloads: Boolean,
    ): AdobeMediaHeartbeatWrapper
}
