/*
 * Turns player ad events for live pre-roll breaks into MediaTailor tracking reports. Each event is
 * matched to its Vmap break or Vast ad through a repository seeded with the breaks at
 * construction. The matched data goes to reportAdTracking or reportAdBreakTracking, which class
 * delegation forwards to the injected dispatcher. Events with no match are dropped silently.
 * Impressions come from position updates rather than ad start: a flag set by onAdStarted and a
 * playhead-transition flag must both be set first.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

/**
 * This class will be used to handle Live pre-roll ads reporting.
 * @property logger A logger used by the live pre-roll ad repository.
 * @property livePrerollVmapBreaks A list containing Vmap ad breaks.
 * @property mediaTailorAdTrackingDispatcher A [MediaTailorAdTrackingDispatcher] to report ad tracking events
 */
internal class MediaTailorLivePrerollAnalyticsSessionImpl(
    private var livePrerollVmapBreaks: List<VmapAdBreak>,
    private val mediaTailorAdTrackingDispatcher: MediaTailorAdTrackingDispatcher,
    logger: NativeLogger
) : MediaTailorLivePrerollAnalyticsSession, MediaTailorAdTrackingDispatcher by mediaTailorAdTrackingDispatcher {
    /**
     * Created per session from the logger. It maps the player's AdData and AdBreakData back to
     * Vmap and Vast data for every handler below.
     */
    private val livePrerollAdRepository = MediaTailorLivePrerollAdRepositoryImpl(logger)

    /**
     * Property initializers and init blocks run in declaration order, so this must stay below the
     * repository's declaration or the repository would still be null here.
     */
    init {
        livePrerollAdRepository.onLivePrerollBreaks(livePrerollVmapBreaks)
    }

    private var adStarted = false
    private var playheadTransitioned = false
    /**
     * Starts at Long.MAX_VALUE, so the first position update always counts as a backward move and
     * marks a transition.
     */
    private var previousAdPosition: Long = Long.MAX_VALUE

    /**
     * Quartiles with no tracking type, or ads the repository cannot match, produce no report.
     */
    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        val eventType = quartile.trackingTypeForQuartile() ?: return
        val vastAdData = livePrerollAdRepository.getAdTimingEventFor(adData, adBreak)?.advert ?: return
        reportAdTracking(vastAdData, eventType)
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        adStarted = true
    }

    /**
     * Only breaks that match a known live pre-roll Vmap break report BREAK_START.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        val vmapAdBreak = livePrerollAdRepository.getVmapAdBreak(adBreak) ?: return
        reportAdBreakTracking(vmapAdBreak, TrackingType.BREAK_START)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        val vastData = livePrerollAdRepository.getVastAd(adData, adBreak) ?: return
        reportAdTracking(vastData, TrackingType.COMPLETE)
    }

    /**
     * BREAK_END needs a matched break, but the last-break check runs either way. Clearing the
     * repository is what shouldClearSession's emptiness check reads.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        val livePrerollAdBreak = livePrerollAdRepository.getVmapAdBreak(adBreak)
        if (livePrerollAdBreak != null) {
            reportAdBreakTracking(livePrerollAdBreak, TrackingType.BREAK_END)
        }

        if (livePrerollAdRepository.isLastAdBreak(adBreak)) {
            livePrerollAdRepository.clearAdBreaks()
            livePrerollVmapBreaks = emptyList()
        }
    }

    override fun onAdPositionUpdate(
        previousAdPosition: Long,
        currentAdPosition: Long,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        when {
            // Trace: the stored value is MAX and the incoming value is 0, so a transition is
            // marked. onAdStarted then fires. The next incoming value is 500, which is greater
            // than 0, so one impression is sent and both flags reset. Equal positions match
            // neither branch.
            this.previousAdPosition > previousAdPosition -> playheadTransitioned = true
            adStarted && playheadTransitioned && previousAdPosition > this.previousAdPosition -> {
                val vastData = livePrerollAdRepository.getVastAd(adData, adBreak)
                if (vastData != null) {
                    reportAdTracking(vastData, TrackingType.ADVERT_IMPRESSION)
                }

                adStarted = false
                playheadTransitioned = false
            }
        }

        // Stored after the branches, so the next call compares against this update's value.
        this.previousAdPosition = previousAdPosition
    }

    override fun shouldClearSession(): Boolean =
        livePrerollAdRepository.obtainLivePrerollAdBreaks().isEmpty()

    override fun obtainLivePrerollAdBreaks(): List<VmapAdBreak> =
        livePrerollAdRepository.obtainLivePrerollAdBreaks()

    /**
     * With known ad data and a matched pair, the error is reported on both the ad and its break.
     * Otherwise it falls back to a break-level error only, for example when data is null.
     */
    override fun onAdError(error: CommonPlayerError, data: AdData?, adBreak: AdBreakData) {
        if (data != null) {
            val pair = livePrerollAdRepository.obtainLivePrerollAdPair(data, adBreak)
            if (pair != null) {
                reportAdTracking(pair.second, TrackingType.ADVERT_ERROR)
                reportAdBreakTracking(pair.first, TrackingType.ADVERT_ERROR)
                return
            }
        }

        val vmapAdBreak = livePrerollAdRepository.getVmapAdBreak(adBreak)
        if (vmapAdBreak != null) reportAdBreakTracking(vmapAdBreak, TrackingType.ADVERT_ERROR)
    }

    /**
     * Unlike onAdError, an unmatched skip has no break-level fallback and reports nothing.
     */
    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        val pair = livePrerollAdRepository.obtainLivePrerollAdPair(adData, adBreak)
        if (pair != null) {
            reportAdTracking(pair.second, TrackingType.ADVERT_SKIPPED)
            reportAdBreakTracking(pair.first, TrackingType.ADVERT_SKIPPED)
        }
    }
}
