/*
 * Sends ad playback events to a VMAP tracker for whole ad breaks and to a VAST tracker for single
 * ads, and logs each one. The VMAP tracker is created up front, but the VAST tracker exists only
 * after setTrackerCallbackListener. Until then, every VAST call is silently dropped. adCueStart
 * and adCueComplete mark the start and end of a break. switchAds marks the moves between ads, and
 * updateProgress keeps the playhead used as each new ad's start time.
 */
package com.solroria.main.ads

import com.solroria.common.time.ReTime
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.videoadvertising.common.TrackerCallbackListener
import com.solroria.videoadvertising.vast.VastTracker
import com.solroria.videoadvertising.vast.VastTrackerFactory
import com.solroria.videoadvertising.vast.constants.VastErrorCode
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastTrackerModel
import com.solroria.videoadvertising.vmap.VmapTracker
import com.solroria.videoadvertising.vmap.VmapTrackerFactory
import com.solroria.videoadvertising.vmap.constants.VmapErrorCode
import com.solroria.videoadvertising.vmap.models.VmapAdBreak
import com.solroria.videoadvertising.vmap.models.VmapTrackingEvent
import timber.log.Timber

class AdTrackerDelegate {

    private var trackerCallbackListener: TrackerCallbackListener? = null

    private var vastTracker: VastTracker? = null
    private var vmapTracker: VmapTracker = VmapTrackerFactory.createVmapTracker()

    private var currentAdId: String? = null
    private var currentBreak: ResolvedAdCue? = null
    /**
     * Last reported playhead; switchAds uses it as the start offset of a non-live ad.
     */
    private var currentTime: ReTime = ReTime.ZERO_TIME

    fun setTrackerCallbackListener(trackerCallbackListener: TrackerCallbackListener) {
        this.trackerCallbackListener = trackerCallbackListener
        // Replaces any earlier VAST tracker, so its tracking state is not carried over.
        vastTracker = VastTrackerFactory.createVastTracker(trackerCallbackListener)
    }

    fun adCueStart(adCue: ResolvedAdCue) {
        currentBreak = adCue
        trackAdBreakStart(adCue.vmapAdBreak)
    }

    fun adCueComplete() {
        currentBreak?.let {
            trackAdBreakComplete(it.vmapAdBreak)
        }
        // Cleared so a second adCueComplete without a new adCueStart reports nothing.
        currentBreak = null
    }

    fun switchAds(ad: VastAd?, isLive: Boolean) {
        // Uses the first creative that has a linear part; null creatives yield null, and then
        // neither branch below runs.
        val creative = ad?.creatives?.firstOrNull { it.linear != null }

        if (ad != null && creative != null) {

            // Example: ad A then ad B completes A and starts B, while A followed by A again skips
            // the completion but tracks A's start again.
            currentAdId?.let { currentAdId ->
                if (ad.id != currentAdId) {
                    trackAdComplete(currentAdId)
                }
            }

            this.currentAdId = ad.id

            // A live stream always starts at 0.0; a VOD ad starts at the current playhead, for
            // example 12.5 seconds.
            trackAd(VastTrackerModel(
               ad.id,
               creative.linear as VastCreative.VastTrackable,
               ad.impressions,
               ad.errors,
               if (isLive) 0.0 else currentTime.convertToDecimalSeconds().toDouble()
            ))
        } else if (ad == null) {
            // Runs even when no ad was active, and the log line then shows "missing".
            trackAdComplete(currentAdId)

            currentAdId = null
        }
    }

    fun updateProgress(time: ReTime?) {
        // A null time resets the playhead to zero rather than keeping the old value.
        currentTime = time ?: ReTime.ZERO_TIME

        Timber.i("[AdTracking] updating ad progress: time=${currentTime.convertToDecimalSeconds().toDouble()}")

        this.vastTracker?.updateProgress(currentTime.convertToDecimalSeconds().toDouble())
    }

    /**
     * VMAP
     */

    private fun trackAdBreakStart(adBreak: VmapAdBreak) {
        Timber.i("[AdTracking] tracking AdBreakStart")

        vmapTracker.trackBreakStart(adBreak)
    }

    private fun trackAdBreakComplete(adBreak: VmapAdBreak) {
        Timber.i("[AdTracking] tracking AdBreakComplete")

        val completeUrls = adBreak.trackingEvents.filter {
            // Keeps BreakEnd events whose URL does not contain "videoView"; a null URL makes the
            // elvis give true, so the event is dropped.
            it.event == VmapTrackingEvent.Type.BreakEnd && !(it.url?.contains("videoView") ?: true)
        }.mapNotNull {
            it.url
        }

        vmapTracker.trackEventUrls(completeUrls.toTypedArray())
    }

    fun trackAdBreakError(adBreak: VmapAdBreak, code: VmapErrorCode) {
        Timber.i("[AdTracking] tracking AdBreakError: code=${code.code}")

        vmapTracker.trackBreakError(adBreak, code)
    }

    /**
     * Intentional no-op; the ids are ignored.
     */
    fun trackAdSkipped(adIds: Array<String>) {
        // skipped ads are not tracked
    }

    /**
     * VAST
     */

    private fun trackAd(ad: VastTrackerModel) {
        Timber.i("[AdTracking] tracking AdStart: id=${ad.adId}, startTime=${ad.startTime}")

        vastTracker?.trackAd(ad)
    }

    private fun trackAdComplete(id: String?) {
        Timber.i("[AdTracking] tracking AdComplete: id=${id ?: "missing"}")
        // The id is only logged; the VAST tracker's completion call takes no id.
        vastTracker?.trackAdComplete()
    }

    fun trackAdClick() {
        Timber.i("[AdTracking] tracking AdClick")
        vastTracker?.trackAdClick()
    }

    fun trackAdInvitationAccepted() {
        Timber.i("[AdTracking] tracking AdInvitationAccepted")
        vastTracker?.trackAdInvitationAccepted()
    }

    fun trackAdPause() {
        Timber.i("[AdTracking] tracking AdPause")
        vastTracker?.trackAdPause()
    }

    fun trackAdResume() {
        Timber.i("[AdTracking] tracking AdResume")
        vastTracker?.trackAdResume()
    }

    fun trackAdFullScreen(isFullScreen: Boolean) {
        Timber.i("[AdTracking] tracking AdFullScreen: $isFullScreen")
        vastTracker?.trackAdFullScreen(isFullScreen)
    }

    fun trackAdMuted(isMuted: Boolean) {
        Timber.i("[AdTracking] tracking AdMuted: $isMuted")
        vastTracker?.trackAdMuted(isMuted)
    }

    fun trackAdError(code: VastErrorCode) {
        Timber.i("[AdTracking] tracking AdError: code=${code.code}")
        vastTracker?.trackAdError(code)
    }

    fun trackAdClose() {
        Timber.i("[AdTracking] tracking AdClose")
        vastTracker?.trackAdClose()
    }

    fun trackAdExpand() {
        Timber.i("[AdTracking] tracking AdExpand")
        vastTracker?.trackAdExpand()
    }

    fun trackAdRewind() {
        Timber.i("[AdTracking] tracking AdRewind")
        vastTracker?.trackAdRewind()
    }

    companion object {
        private const val LOG_TAG = "[AdTracking]"
    }
}
