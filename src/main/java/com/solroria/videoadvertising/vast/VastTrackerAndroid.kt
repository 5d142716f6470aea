/*
 * Sends VAST tracking beacons for one ad at a time and tells a listener when playback quartiles
 * are reached. trackAd stores the ad model, works out quartile time windows from its start time
 * and linear creative duration, and fires the impression, creativeView and start URLs. The player
 * then feeds playback seconds to updateProgress, which fires first quartile, midpoint and third
 * quartile in that order. Beacon URLs go out on a shared IO coroutine scope, and failed requests
 * are dropped. All methods share the current model and the quartile ranges, and trackAdComplete
 * clears the model.
 */
package com.solroria.videoadvertising.vast

import com.solroria.videoadvertising.common.TrackerCallbackListener
import com.solroria.videoadvertising.common.services.NetworkService
import com.solroria.videoadvertising.vast.constants.VastErrorCode
import com.solroria.videoadvertising.vast.constants.VastMacros
import com.solroria.videoadvertising.vast.models.VastCreative
import com.solroria.videoadvertising.vast.models.VastLinearCreative
import com.solroria.videoadvertising.vast.models.VastTrackerModel
import com.solroria.videoadvertising.vast.models.VastTrackingEvent
import com.solroria.videoadvertising.vast.models.VastVideoClick
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.ranges.ClosedFloatingPointRange

object VastTrackerAndroid : VastTracker {

    private var vastTrackerModel: VastTrackerModel? = null

    override var trackerCallbackListener: TrackerCallbackListener? = null

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope, so later beacons
     * can still launch.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Every tracking request goes through this service, and it can be swapped from within the
     * module.
     */
    internal var networkService: NetworkService = NetworkService()

    /**
     * These windows are set by createQuartiles; while they are null, updateProgress fires nothing.
     */
    private var firstQuartileRange: ClosedFloatingPointRange<Double>? = null
    private var midpointQuartileRange: ClosedFloatingPointRange<Double>? = null
    private var thirdQuartileRange: ClosedFloatingPointRange<Double>? = null
    private var adRange: ClosedFloatingPointRange<Double>? = null

    private var currentTime: Double = 0.0

    private var firstQuartileReached: Boolean = false
    private var midpointReached: Boolean = false
    private var thirdQuartileReached: Boolean = false

    /**
     * Only one branch runs per call. Midpoint needs the first quartile to have been reached and
     * third quartile needs the midpoint to have been reached, so a seek past an unreported
     * quartile fires nothing.
     */
    override fun updateProgress(seconds: Double) {
        this.currentTime = seconds

        if (firstQuartileRange?.contains(this.currentTime) == true) {
            // This is called on every update inside the window, but trackEvent sends only
            // untracked events and markTracked then flags them, so the URLs go out once.
            this.trackAdFirstQuartile()
        } else if (midpointQuartileRange?.contains(this.currentTime) == true &&
            firstQuartileReached) {
            this.trackAdMidpoint()
        } else if (thirdQuartileRange?.contains(this.currentTime) == true &&
            midpointReached) {
            this.trackAdThirdQuartile()
        }
    }

    /**
     * Returns the events of this type whose tracked flag equals tracked; the default false gives
     * the pending ones. With no model or no events it returns an empty array.
     */
    private fun findBeaconsByType(type: VastTrackingEvent.Type, tracked: Boolean = false): Array<VastTrackingEvent> {
        return vastTrackerModel?.vastTrackable?.trackingEvents?.filter {
            it.type == type && it.tracked == tracked
        }?.toTypedArray() ?: arrayOf()
    }

    /**
     * Error, impression and click URLs come from their own lists on the model, not from tracking
     * events, and carry no tracked flag, so each call sends them again.
     */
    private fun trackBeacon(type: VastCreative.VastBeaconTypes, code: VastErrorCode? = null) {
        var vastTrackUrls: Array<String> = arrayOf()

        if (type == VastCreative.VastBeaconTypes.Error) {
            vastTrackUrls = vastTrackerModel?.vastErrors ?: arrayOf()

            code?.let {
                // Error URLs are searched for the URL-encoded form of the error code macro, and
                // each match becomes the numeric code. Without a code, the URLs are sent
                // unchanged.
                val urlEncodedMacro = URLEncoder.encode(VastMacros.ERROR_CODE.macro, "utf-8")
                vastTrackUrls = vastTrackUrls.map { errorUrl: String ->
                    errorUrl.replace(urlEncodedMacro, it.code.toString())
                }.toTypedArray()
            }
        } else {
            var vastTrackUrlList: List<String> = listOf()

            vastTrackUrlList = when (type) {
                VastCreative.VastBeaconTypes.Impression -> vastTrackerModel?.vastImpressions?.map { it.url ?: "" } ?: listOf()
                // Every click entry is cast to VastVideoClick, and only ClickTracking entries are
                // sent as beacons.
                VastCreative.VastBeaconTypes.Click -> vastTrackerModel?.vastTrackable?.clicks?.filter {
                    (it as VastVideoClick).type == VastVideoClick.Type.ClickTracking
                }?.map { it.url ?: "" } ?: listOf()
                else -> listOf()
            }

            // Null URLs were mapped to empty strings above and are dropped here.
            vastTrackUrls = vastTrackUrlList.filter { it.isNotEmpty() }.toTypedArray()
        }

        if (vastTrackUrls.isNotEmpty()) {
            trackUrls(vastTrackUrls)
        }
    }

    /**
     * Nothing here marks events as tracked. Only the quartile methods call markTracked, so events
     * such as pause or mute resend their URLs on every call.
     */
    private fun trackEvent(type: VastTrackingEvent.Type) {
        // grab the untracked events of this type
        val vastTrackEvents = findBeaconsByType(type)

        // build list of tracking urls that have not been tracked
        val vastTrackUrls = vastTrackEvents.filter {
            !it.tracked
        }.map {
            it.url ?: ""
        }.filter { it.isNotEmpty() }

        if (vastTrackUrls.isNotEmpty()) {
            trackUrls(vastTrackUrls.toTypedArray())
        }
    }

    override fun trackAd(adModel: VastTrackerModel?) {
        // Resets the quartile flags on the previous model before it is replaced, so passing the
        // same model object again replays its quartiles.
        vastTrackerModel?.let {
            cleanUpAd(it)
        }

        this.vastTrackerModel = adModel
        this.firstQuartileReached = false
        this.midpointReached = false
        this.thirdQuartileReached = false

        // With a null model the stored model is cleared and no beacon fires.
        adModel?.let {
            createQuartiles(it)
            trackBeacon(VastCreative.VastBeaconTypes.Impression)
            trackEvent(VastTrackingEvent.Type.CreativeView)
            trackEvent(VastTrackingEvent.Type.Start)
        }
    }

    override fun trackAdFirstQuartile() {
        this.trackEvent(VastTrackingEvent.Type.FirstQuartile)

        // The reached flag is reset by trackAd, so the listener hears of the quartile once per ad.
        if (!firstQuartileReached) {
            firstQuartileReached = true
            trackerCallbackListener?.firstQuartileReached(vastTrackerModel?.adId ?: "")
        }

        this.markTracked(VastTrackingEvent.Type.FirstQuartile)
    }

    override fun trackAdMidpoint() {
        this.trackEvent(VastTrackingEvent.Type.Midpoint)

        if (!midpointReached) {
            midpointReached = true
            trackerCallbackListener?.midpointReached(vastTrackerModel?.adId ?: "")
        }

        this.markTracked(VastTrackingEvent.Type.Midpoint)
    }

    override fun trackAdThirdQuartile() {
        this.trackEvent(VastTrackingEvent.Type.ThirdQuartile)

        if (!thirdQuartileReached) {
            thirdQuartileReached = true
            trackerCallbackListener?.thirdQuartileReached(vastTrackerModel?.adId ?: "")
        }

        this.markTracked(VastTrackingEvent.Type.ThirdQuartile)
    }

    override fun trackAdComplete() {
        this.trackEvent(VastTrackingEvent.Type.Complete)
        vastTrackerModel?.let { cleanUpAd(it) }
        // Later event calls find no model and send nothing.
        this.vastTrackerModel = null
    }

    override fun trackAdInvitationAccepted() {
        this.trackEvent(VastTrackingEvent.Type.AcceptInvitationLinear)
    }

    override fun trackAdPause() {
        this.trackEvent(VastTrackingEvent.Type.Pause)
    }

    override fun trackAdResume() {
        this.trackEvent(VastTrackingEvent.Type.Resume)
    }

    override fun trackAdRewind() {
        this.trackEvent(VastTrackingEvent.Type.Rewind)
    }

    override fun trackAdClose() {
        this.trackEvent(VastTrackingEvent.Type.CloseLinear)
    }

    override fun trackAdExpand() {
        this.trackEvent(VastTrackingEvent.Type.Expand)
    }

    override fun trackAdSkipped() {
        this.trackEvent(VastTrackingEvent.Type.Skip)
    }

    override fun trackAdFullScreen(isFullScreen: Boolean) {
        this.trackEvent(if (isFullScreen) VastTrackingEvent.Type.Fullscreen else VastTrackingEvent.Type.ExitFullscreen)
    }

    override fun trackAdMuted(isMuted: Boolean) {
        this.trackEvent(if (isMuted) VastTrackingEvent.Type.Mute else VastTrackingEvent.Type.Unmute)
    }

    override fun trackAdClick() {
        this.trackBeacon(VastCreative.VastBeaconTypes.Click)
    }

    override fun trackAdError(code: VastErrorCode) {
        this.trackBeacon(VastCreative.VastBeaconTypes.Error, code)
    }

    /**
     * Flips only the events currently in the opposite state. cleanUpAd passes false to reset them.
     */
    private fun markTracked(type: VastTrackingEvent.Type, tracked: Boolean = true) {
        findBeaconsByType(type, !tracked).forEach {
            it.tracked = tracked
        }
    }

    private fun hasBeenTracked(type: VastTrackingEvent.Type): Boolean {
        return findBeaconsByType(type, true).isNotEmpty()
    }

    private fun trackUrls(urls: Array<String>) {
        // Each call launches one coroutine that sends its URLs one after another in array order,
        // so a slow request delays the rest of that batch.
        coroutineScope.launch {
            for (url in urls) {
                makeTrackingRequest(url)
            }
        }
    }

    suspend fun makeTrackingRequest(url: String) {
        // Only IOException is swallowed. Any other exception ends this coroutine, and the
        // supervisor scope stays usable.
        try {
            networkService.makeGetRequest(url, 30)
        } catch (e: IOException) {
            // failed tracking requests are ignored
        }
    }

    private fun createQuartiles(model: VastTrackerModel?) {
        model?.let { trackerModel ->
            val creative = trackerModel.vastTrackable as VastLinearCreative

            // A missing start time or duration counts as 0. Example: start 30 and duration 20 give
            // a first window of 35..39.99, a midpoint window of 40..44.99 and a third window of
            // 45..50. The 0.01 keeps the windows from overlapping. With duration 0, the first two
            // ranges are empty.
            val adStart = trackerModel.startTime ?: 0.0
            val adDuration = creative.duration ?: 0.0
            val adEnd = adStart + adDuration

            this.adRange = adStart..(adStart + adDuration)

            val firstHalfEnd = adStart + (adDuration / 2.0)
            val quarterAdDuration = adDuration / 4.0
            val firstQuartileEnd = adStart + quarterAdDuration
            val thirdQuarterEnd = adStart + (3.0 * quarterAdDuration)

            this.firstQuartileRange = firstQuartileEnd..(firstHalfEnd - 0.01)
            this.midpointQuartileRange = firstHalfEnd..(thirdQuarterEnd - 0.01)
            this.thirdQuartileRange = thirdQuarterEnd..adEnd
        } ?: run {
            this.clearQuartiles()
        }
    }

    /**
     * Nulling the ranges turns updateProgress into a no-op.
     */
    private fun clearQuartiles() {
        this.adRange = null
        this.firstQuartileRange = null
        this.midpointQuartileRange = null
        this.thirdQuartileRange = null
    }

    /**
     * markTracked works on vastTrackerModel, which at this point still holds the ad being finished.
     */
    private fun cleanUpAd(model: VastTrackerModel) {
        this.markTracked(VastTrackingEvent.Type.FirstQuartile, false)
        this.markTracked(VastTrackingEvent.Type.Midpoint, false)
        this.markTracked(VastTrackingEvent.Type.ThirdQuartile, false)
    }
}
