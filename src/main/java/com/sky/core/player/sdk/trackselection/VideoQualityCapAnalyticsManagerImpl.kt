/*
 * Turns applied and requested quality caps into VideoQualityCapEvent values and forwards each one
 * to the AddonManager, logging it first. An applied change is split into separate bitrate and
 * resolution events. Each event is sent only when that dimension's origin-and-cap pair differs
 * from the previous quality.
 */
package com.sky.core.player.sdk.trackselection

import com.sky.core.player.addon.common.VideoQualityCapEvent
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.cvLogger.CvLog

internal class VideoQualityCapAnalyticsManagerImpl(
    private val addonManager: AddonManager,
) : VideoQualityCapAnalyticsManager {

    override fun onCapApplied(
        previousQuality: MaximumVideoQuality?,
        newQuality: MaximumVideoQuality,
    ) {

        // The pairs compare origin as well as cap, so a change of origin alone also sends an
        // event. When previousQuality is null, an event is sent only if the new cap is set.
        if (previousQuality?.maxBitrate != newQuality.maxBitrate) {
            val cap = toEventValue(newQuality.maxBitrate?.second)
            // When a cap is lifted, the reason comes from the previous origin. For example,
            // MobileThrottling 3000000 going to no cap gives ("none", "Mobile Network Throttle").
            val origin = (newQuality.maxBitrate ?: previousQuality?.maxBitrate)
                ?.first?.toEventReason() ?: "Unknown"
            val event = VideoQualityCapEvent(cap, origin)
            CvLog.d(TAG, message = { "Bitrate cap applied: $event" })
            addonManager.onVideoQualityCapApplied(event)
        }

        if (previousQuality?.maxResolution != newQuality.maxResolution) {
            val cap = toEventValue(newQuality.maxResolution?.second)
            val origin = (newQuality.maxResolution ?: previousQuality?.maxResolution)
                ?.first?.toEventReason() ?: "Unknown"
            val event = VideoQualityCapEvent(cap, origin)
            CvLog.d(TAG, message = { "Resolution cap applied: $event" })
            addonManager.onVideoQualityCapApplied(event)
        }
    }

    override fun onCapRequested(
        cap: InternalQualityCap?,
        origin: CapOrigin,
    ) {
        val event = VideoQualityCapEvent(toEventValue(cap), origin.toEventReason())
        CvLog.d(TAG, message = { "Cap requested: $event" })
        addonManager.onVideoQualityCapRequested(event)
    }

    private companion object {
        private val TAG = VideoQualityCapAnalyticsManager::class.java.simpleName
    }
}
