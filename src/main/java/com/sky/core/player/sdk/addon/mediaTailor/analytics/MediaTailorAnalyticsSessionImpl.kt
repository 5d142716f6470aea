/*
 * Tracks MediaTailor server-side ad playback for one session by fetching tracking responses,
 * handing them to a repository and turning playback positions into ad break and advert start and
 * end events. refresh pulls a tracking response and forwards its avails through update to the
 * repository, which reports list changes back through adBreakListDidChange. currentPositionUpdated
 * looks up the ad at a position and assigns currentAdBreak and currentAdvert, whose observable
 * delegates fire end-then-start notifications and tracking reports whenever the identifier
 * changes. Tracking reports go through the delegated dispatcher, whose cache callbacks replay
 * report notifications only when they still match the current break or advert.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource.MEDIA_TAILOR_TRACKING
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.metadata.TrackingType.ADVERT_IMPRESSION
import com.sky.core.player.addon.common.metadata.TrackingType.BREAK_END
import com.sky.core.player.addon.common.metadata.TrackingType.BREAK_START
import com.sky.core.player.addon.common.metadata.TrackingType.COMPLETE
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNonLinearAvail
import kotlin.properties.Delegates
import kotlin.ranges.ClosedRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Implements the dispatcher interface by delegation, so calls such as reportAdTracking and
 * reportQuartileEvent go straight to mediaTailorAdTrackingDispatcher.
 */
internal class MediaTailorAnalyticsSessionImpl(
    private val analyticsUrl: String,
    private val networkService: MediaTailorNetworkService,
    private val repo: MediaTailorMainAssetAdRepository,
    private val scope: CoroutineScope,
    private val isAdsOnPauseEnabled: Boolean,
    private val isFrameAdsEnabled: Boolean,
    private val isInfiniteDvrWindow: Boolean,
    private val disablePreInit: Boolean,
    private val mediaTailorAdTrackingDispatcher: MediaTailorAdTrackingDispatcher,
    private val logger: NativeLogger,
    private val isPaginationEnabled: Boolean,
) : MediaTailorAnalyticsSession,
    MediaTailorAdRepositoryListener,
    TrackingCacheObserver,
    MediaTailorAdTrackingDispatcher by mediaTailorAdTrackingDispatcher {

    /**
     * Listeners are notified in registration order; += appends even if the listener is already
     * present, and -= removes one occurrence.
     */
    private val listeners = mutableListOf<MediaTailorAnalyticsSessionListener>()

    /**
     * Nothing in this class removes entries, so each identifier is reported at most once per
     * session; a null identifier also counts as one entry.
     */
    private var reportedEmptyAdBreakIds = mutableListOf<String?>()

    /**
     * Registers for repository changes and for the dispatcher's cached-event callbacks, so both
     * reach this instance from construction on.
     */
    init {
        repo.addListener(this)
        mediaTailorAdTrackingDispatcher.addCacheObserver(this)
    }

    /**
     * The callback runs after the new value is stored and only when the identifier changes, so
     * repeated position updates inside one break stay silent. Moving from break A to break B emits
     * end(A), then start(B); moving from A to null emits only end(A).
     */
    private var currentAdBreak: VmapAdBreak? by Delegates.observable(null) { _, previousAdBreak, newAdBreak ->
        if (previousAdBreak?.identifier != newAdBreak?.identifier) {
            previousAdBreak?.let { notifyAdBreakEnd(it) }
            newAdBreak?.let { notifyAdBreakStart(it) }
        }
    }

    /**
     * Same rule for adverts, keyed on adId: a change ends the previous advert before starting the
     * next.
     */
    private var currentAdvert: VastAdData? by Delegates.observable(null) { _, previousAdvert, newAdvert ->
        if (previousAdvert?.adId != newAdvert?.adId) {
            previousAdvert?.let { notifyAdEnd(it) }
            newAdvert?.let { notifyAdStart(it) }
        }
    }

    /**
     * Runs on the scope's context, and any failure from the network call is caught rather than
     * thrown to the caller.
     */
    override suspend fun refresh(
        rangeInMilliseconds: ClosedRange<Long>?,
        onTrackingResponseSuccess: (() -> Unit)?
    ) {
        logger.debug("refresh enter")
        withContext(scope.coroutineContext) {
            runCatching {
                networkService.getTrackingResponse(
                    analyticsUrl,
                    queryParameters = if (isPaginationEnabled) {
                        // With pagination on, the repository's stored token is sent as
                        // aws.nextToken; with no token stored, or with pagination off, no query
                        // parameters are sent.
                        repo.nextToken?.let {
                            mapOf("aws.nextToken" to it)
                        }
                    } else {
                        null
                    }
                )
            }
                .onSuccess { response ->
                    logger.debug("received tracking response")
                    // The caller's callback runs before the repository is updated with the new
                    // avails.
                    onTrackingResponseSuccess?.invoke()
                    // The response's nextToken goes to repo.update, and the next paginated refresh
                    // reads the token back from repo.nextToken.
                    update(
                        response.avails,
                        response.nonLinearAvails,
                        rangeInMilliseconds,
                        isAdsOnPauseEnabled,
                        isFrameAdsEnabled,
                        isInfiniteDvrWindow,
                        disablePreInit,
                        MEDIA_TAILOR_TRACKING,
                        response.nextToken,
                    )
                }
                .onFailure { error ->
                    logger.error("onAdvertTrackingFailed", error)
                    // Failures only reach listeners; the current break and advert are left as they
                    // were.
                    listeners.forEach { listener -> listener.onAdvertTrackingFailed(error) }
                }
        }
    }

    /**
     * The flags come from the arguments rather than the constructor, so a caller can feed avails
     * from a source other than the tracking endpoint.
     */
    override fun update(
        responseAvails: List<MediaTailorAvail>,
        responseNonLinearAvails: List<MediaTailorNonLinearAvail>,
        range: ClosedRange<Long>?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: SSAIAdBreakSource,
        nextToken: String?,
    ) {
        repo.update(
            responseAvails,
            responseNonLinearAvails,
            range,
            isAdsOnPauseEnabled,
            isFrameAdsEnabled,
            isInfiniteDvrWindow,
            disablePreInit,
            adBreakSource,
            nextToken
        )
    }

    override fun currentPositionUpdated(position: Long) {
        val adPairAtPosition = repo.getAdPairAtPosition(position)

        if (adPairAtPosition != null) {
            // The break is assigned first, so notifyAdStart for the new advert finds the new break
            // in currentAdBreak.
            currentAdBreak = adPairAtPosition.adBreak
            currentAdvert = adPairAtPosition.advert
        } else {
            // The advert is cleared before the break, so the advert's end notification still finds
            // the break it belonged to.
            currentAdvert = null
            currentAdBreak = null
        }

        // An empty ad break is reported only once, with its start and end together
        repo.getEmptyAdBreakAtPosition(position)?.let { emptyAdBreak ->
            if (emptyAdBreak.identifier !in reportedEmptyAdBreakIds) {
                // Empty breaks produce only tracking reports; listeners get no onAdvertBreakStart
                // or onAdvertBreakEnd for them.
                reportAdBreakTracking(emptyAdBreak, BREAK_START)
                reportAdBreakTracking(emptyAdBreak, BREAK_END)
                reportedEmptyAdBreakIds.add(emptyAdBreak.identifier)
            }
        }
    }

    override fun addListener(listener: MediaTailorAnalyticsSessionListener) {
        listeners += listener
    }

    override fun removeListener(listener: MediaTailorAnalyticsSessionListener) {
        listeners -= listener
    }

    /**
     * Forwards the retry notice to every listener unchanged.
     */
    override fun sessionWillRetry(error: CommonPlayerError) {
        listeners.forEach { listener -> listener.sessionWillRetry(error) }
    }

    /**
     * Stops repository callbacks and drops all listeners, so later events reach nobody.
     */
    override fun destroySession() {
        repo.removeListener(this)
        listeners.clear()
    }

    override fun onQuartileReached(
        quartile: Quartile,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        // If the repository has no timing event for this ad and break, nothing is reported and
        // listeners are not told.
        repo.getAdTimingEventFor(adData, adBreak)?.let {
            // Listeners hear of the quartile only through the block handed to the dispatcher along
            // with the report.
            reportQuartileEvent(quartile, it.advert) {
                listeners.forEach { listener ->
                    listener.onReportQuartileReached(quartile, adData, adBreak)
                }
            }
        }
    }

    override fun onCompanionQuartileReached(
        quartile: Quartile,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        // Same pattern as onQuartileReached, resolved through the repository's companion lookup.
        repo.getCompanionAdTimingEventFor(companionAdData, companionAdBreakData)?.let {
            reportCompanionQuartileEvent(quartile, it.advert) {
                listeners.forEach { listener ->
                    listener.onReportCompanionQuartileReached(
                        quartile,
                        companionAdData,
                        companionAdBreakData
                    )
                }
            }
        }
    }

    override fun adBreakListDidChange(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapNonLinearAdData: Collection<VmapNonLinearAdData>,
        vmapCompanionAdBreakData: Collection<VmapCompanionAdBreakData>,
        adBreakSource: SSAIAdBreakSource
    ) {
        // Listeners see the new list before any queued tracking events are dispatched.
        listeners.forEach { listener ->
            listener.adBreakListDidChange(
                vmapAdBreaks,
                vmapNonLinearAdData,
                vmapCompanionAdBreakData,
                adBreakSource
            )
        }

        // Queued events are flushed only when pre-initialisation is disabled and the list came
        // from the MediaTailor tracking endpoint.
        if (disablePreInit && adBreakSource == MEDIA_TAILOR_TRACKING) {
            dispatchQueuedEventsIfNeeded(vmapAdBreaks, vmapCompanionAdBreakData)
        }
    }

    /**
     * Non-linear events map onto tracking types: started is BREAK_START, shown is
     * ADVERT_IMPRESSION and ended is BREAK_END.
     */
    override fun nonLinearAdStarted(nonLinearAdData: NonLinearAdData) =
        triggerNonLinearAdBreakEvent(nonLinearAdData, BREAK_START)

    override fun nonLinearAdShown(nonLinearAdData: NonLinearAdData) =
        triggerNonLinearAdBreakEvent(nonLinearAdData, ADVERT_IMPRESSION)

    override fun nonLinearAdEnded(nonLinearAdData: NonLinearAdData) =
        triggerNonLinearAdBreakEvent(nonLinearAdData, BREAK_END)

    /**
     * Companion breaks use the same mapping as non-linear ads.
     */
    override fun companionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) =
        triggerCompanionAdBreakEvent(companionAdBreakData, BREAK_START)

    override fun companionAdBreakShown(companionAdBreakData: CompanionAdBreakData) =
        triggerCompanionAdBreakEvent(companionAdBreakData, ADVERT_IMPRESSION)

    override fun companionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) =
        triggerCompanionAdBreakEvent(companionAdBreakData, BREAK_END)

    /**
     * onAdvertBreakStart fires at once, while onReportAdBreakStart fires from the report's block;
     * a cached replay also reaches onReportAdBreakStart through onCachedAdBreakEvent.
     */
    private fun notifyAdBreakStart(vab: VmapAdBreak) {
        listeners.forEach { listener -> listener.onAdvertBreakStart(vab) }
        reportAdBreakTracking(vab, BREAK_START) {
            listeners.forEach { listener -> listener.onReportAdBreakStart(vab) }
        }
    }

    private fun notifyAdBreakEnd(vab: VmapAdBreak) {
        // On end, the tracking report is sent before listeners hear onAdvertBreakEnd, the reverse
        // of the start order.
        reportAdBreakTracking(vab, BREAK_END)
        listeners.forEach { listener -> listener.onAdvertBreakEnd(vab) }
    }

    private fun notifyAdStart(data: VastAdData) {
        // With no current break, the advert start is not passed to listeners, though the
        // impression is still reported.
        currentAdBreak?.let { adBreak ->
            listeners.forEach { listener ->
                listener.onAdvertStart(data, adBreak)
            }
        }

        reportAdTracking(data, ADVERT_IMPRESSION) {
            currentAdBreak?.let { adBreak ->
                listeners.forEach { listener ->
                    listener.onReportAdvertStart(data, adBreak)
                }
            }
        }
    }

    private fun notifyAdEnd(data: VastAdData) {
        // The COMPLETE report is sent even when no current break exists to pass to listeners.
        reportAdTracking(data, COMPLETE)
        currentAdBreak?.let { adBreak -> listeners.forEach { it.onAdvertEnd(data, adBreak) } }
    }

    private fun triggerNonLinearAdBreakEvent(
        data: NonLinearAdData,
        type: TrackingType
    ) {
        // Ads the repository cannot match to its VMAP data are ignored without logging.
        repo.getVmapNonLinearAdData(data)?.let {
            reportNonLinearAdTracking(it, type)
        }
    }

    override fun onCachedAdBreakEvent(identifier: String, trackingType: TrackingType) {
        // A cached event for a break that is no longer current is logged and dropped, for example
        // after playback has moved into another break.
        if (currentAdBreak?.identifier != identifier) {
            logger.error("cached ad break id $identifier doesn't match current ad break id")
            return
        }

        when (trackingType) {
            // Only BREAK_START replays are handled; any other type is logged.
            BREAK_START -> {
                currentAdBreak?.let {
                    listeners.forEach { listener ->
                        listener.onReportAdBreakStart(it)
                    }
                }
            }
            else -> logger.error("ad break caching for trackingType $trackingType not supported")
        }
    }

    private fun triggerCompanionAdBreakEvent(data: CompanionAdBreakData, type: TrackingType) {
        // Companion breaks the repository cannot match are ignored.
        repo.getVmapCompanionAdBreakData(data)?.let {
            reportCompanionAdTracking(it, type)
        }
    }

    override fun onCachedAdEvent(adId: String, trackingType: TrackingType) {
        // Events for an advert that is no longer current are dropped.
        if (currentAdvert?.adId != adId) {
            logger.error("cached ad id $adId doesn't match current ad break id")
            return
        }

        when (trackingType) {
            ADVERT_IMPRESSION -> {
                // Both values are copied into locals so the null check and the listener call see
                // the same values.
                val adBreak = currentAdBreak
                val ad = currentAdvert

                if (adBreak != null && ad != null) {
                    listeners.forEach {
                        it.onReportAdvertStart(ad, adBreak)
                    }
                } else {
                    logger.error("null adBreak and adData")
                }
            }

            else -> logger.error("ad caching for trackingType $trackingType not supported")
        }
    }

    override fun onCachedQuartileAdEvent(quartile: Quartile, adId: String) {
        if (currentAdvert?.adId != adId) {
            logger.error("cached ad id $adId doesn't match current ad id")
            return
        }

        val adBreak = currentAdBreak
        val ad = currentAdvert

        if (adBreak != null && ad != null) {
            // Converts the VMAP and VAST models into the common break and ad types, tagged as SSAI
            // from MediaTailor, which is the form listeners receive from onQuartileReached.
            val adBreakData = adBreak.toAdvertData(AdOrigin(AdType.SSAI, AdSource.MediaTailor))
            val adData = ad.toAdData()

            listeners.forEach {
                it.onReportQuartileReached(quartile, adData, adBreakData)
            }
        } else {
            logger.error("null adBreak and adData")
        }

    }
}
