/*
 * Receives quartile callbacks from the ad tracker, logs each one and forwards it to the outbound
 * bus as an AdQuartileEvent numbered 1 to 3.
 */
package com.solroria.main.ads

import com.solroria.main.OutboundBus
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.events.AdQuartileEvent
import com.solroria.videoadvertising.common.TrackerCallbackListener
import timber.log.Timber

class ReTrackerCallbackListener : TrackerCallbackListener {

    companion object {
        private const val TRACKING_LOG_TAG = "[AdTracking]"
    }

    /**
     * The break the ad manager is tracking, set as breaks start and complete. Ads are looked up in
     * this cue; while it is null or lacks the ad, quartiles are logged but not posted.
     */
    var currentAdCue: ResolvedAdCue? = null

    override fun firstQuartileReached(adId: String) {
        Timber.i("$TRACKING_LOG_TAG tracking AdFirstQuartile: adId=$adId")
        dispatchQuartileEvent(adId, 1)
    }

    override fun midpointReached(adId: String) {
        Timber.i("$TRACKING_LOG_TAG tracking AdMidpoint: adId=$adId")
        dispatchQuartileEvent(adId, 2)
    }

    override fun thirdQuartileReached(adId: String) {
        Timber.i("$TRACKING_LOG_TAG tracking AdThirdQuartile: adId=$adId")
        dispatchQuartileEvent(adId, 3)
    }

    /**
     * Quartile values are 1 for first quartile, 2 for midpoint and 3 for third quartile.
     */
    private fun dispatchQuartileEvent(adId: String, quartile: Int) {
        currentAdCue?.getAd(adId)?.let {
            OutboundBus.outboundBus.post(AdQuartileEvent(it, quartile))
        }
    }

}
