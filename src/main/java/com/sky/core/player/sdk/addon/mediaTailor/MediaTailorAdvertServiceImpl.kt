/*
 * Connects a MediaTailor server-side ad session to the player. startSession fetches a bootstrap
 * response and stores its tracking URL. It passes any valid live preroll breaks to the listener
 * and returns the manifest URL to play. An analytics session built from the tracking URL is
 * created during startSession unless pre-init is disabled, otherwise on the first manifest ad
 * update. That session then receives all position, quartile, companion and non-linear events.
 * currentSession and trackingUrl are shared state, and destroySession clears both, so startSession
 * must run again before tracking can resume.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.URLComponents
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSession
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListener
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapParameters
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import com.sky.core.player.sdk.addon.videoAdsConfiguration.util.LivePrerollUtil
import kotlin.ranges.ClosedRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MediaTailorAdvertServiceImpl(
    private val bootstrapParams: MediaTailorBootstrapParameters,
    private val proxyEndpoint: String,
    private val networkService: MediaTailorNetworkService,
    private val analyticsSessionFactory: MediaTailorAnalyticsSessionFactory,
    private val analyticsSessionListener: MediaTailorAnalyticsSessionListener,
    private val isAdsOnPauseEnabled: Boolean,
    private val isFrameAdsEnabled: Boolean,
    private val isInfiniteDvrWindow: Boolean,
    private val disablePreInit: Boolean,
    private val scope: CoroutineScope,
    private val deviceContext: DeviceContext,
    private val logger: NativeLogger,
    private val isPaginationEnabled: Boolean,
) : MediaTailorAdvertService {

    /**
     * Set true only by the completion callback of a refresh started with isPrefetch, and never
     * reset in this class, not even by destroySession.
     */
    override var hasPrefetched: Boolean = false

    /**
     * Null before a tracking URL is known and after destroySession; every event method uses a safe
     * call, so events arriving then are dropped.
     */
    private var currentSession: MediaTailorAnalyticsSession? = null
    private var trackingUrl: String? = null

    override suspend fun startSession(bootstrapUrl: String): String {
        logger.debug("startSession bootstrapUrl: $bootstrapUrl" )

        // disablePreInit goes to the network service as well as deciding below whether tracking
        // starts now.
        val bootstrapResponse = networkService.getBootstrapResponse(bootstrapUrl, bootstrapParams, disablePreInit)
        trackingUrl = bootstrapResponse.trackingUrl

        val livePrerollVmapAdBreaks = LivePrerollUtil.livePrerollJsonToVmapAdBreaksIfValid(
            bootstrapResponse.vamResponse?.livePrerollJson,
            deviceContext.platformName,
            logger
        )
        // Only a non-null result from the validity check reaches the listener, so absent or
        // invalid preroll JSON sends nothing.
        livePrerollVmapAdBreaks?.let { prerollVmapAdBreaks ->
            analyticsSessionListener.onLivePrerollVmapAdBreaksReceived(prerollVmapAdBreaks)
        }

        // With pre-init disabled no analytics session is made here; updateUsingManifestAds creates
        // it later from the stored trackingUrl.
        if (!disablePreInit) {
            requestTrackingResponse()
        }

        // Manifest URLs without a scheme are served through the proxy endpoint
        val manifestUrl = if (URLComponents(bootstrapResponse.manifestUrl).scheme != null) bootstrapResponse.manifestUrl
            else null

        return manifestUrl ?: "https://$proxyEndpoint${bootstrapResponse.manifestUrl}"
    }

    private suspend fun requestTrackingResponse() {
        logger.debug("requestTrackingResponse enter")
        // A bootstrap response without a tracking URL leaves no session, so all later events are
        // dropped.
        if (trackingUrl != null) {
            initialiseAnalyticsSession()

            logger.debug("currentSession.refresh()")
            // Called with no range and no completion callback, so this initial refresh never sets
            // hasPrefetched.
            currentSession?.refresh()
        }
    }

    private fun initialiseAnalyticsSession() {
        logger.debug("initialiseAnalyticsSession enter")
        // Does nothing when trackingUrl is null, leaving currentSession as it was.
        trackingUrl?.let { url ->
            currentSession = analyticsSessionFactory.createSession(
                url,
                isAdsOnPauseEnabled,
                isFrameAdsEnabled,
                isInfiniteDvrWindow,
                disablePreInit,
                isPaginationEnabled
            ).also {
                // This is the same listener that destroySession removes before tearing the session
                // down.
                it.addListener(analyticsSessionListener)
            }
            logger.debug("initialiseAnalyticsSession exit")
        }
    }

    override fun updateUsingManifestAds(avails: List<MediaTailorAvail>, isPrefetch: Boolean) {
        logger.debug("updateUsingManifestAds isPrefetch $isPrefetch")
        // Lazy creation for the pre-init-disabled path; it still yields no session if no tracking
        // URL was stored.
        if (currentSession == null) {
            initialiseAnalyticsSession()
        }

        // Manifest avails go in with an empty second list and a null third argument, and the
        // breaks are tagged as coming from the manifest.
        currentSession?.update( avails,
                                emptyList(),
                                null,
                                isAdsOnPauseEnabled,
                                isFrameAdsEnabled,
                                isInfiniteDvrWindow,
                                disablePreInit,
                                SSAIAdBreakSource.MANIFEST)

        // A prefetch update immediately triggers a tracking refresh, whose completion marks
        // hasPrefetched.
        if (isPrefetch) {
            logger.debug("refreshTracking isPrefetch TRUE")
            refreshTracking(isPrefetch = true)
        }
    }

    override fun currentPositionUpdated(position: Long) {
            currentSession?.currentPositionUpdated(position)
    }

    override fun refreshTracking(rangeInMilliseconds: ClosedRange<Long>?, isPrefetch: Boolean) {
        logger.debug("refreshTracking enter")
        // Runs asynchronously in the injected scope, so this returns before the refresh finishes;
        // currentSession is read when the coroutine runs, so a session destroyed in between is
        // skipped.
        scope.launch {
            currentSession?.refresh(
                rangeInMilliseconds,
                { if (isPrefetch) hasPrefetched = true }
            )
        }
    }

    override fun sessionWillRetry(error: CommonPlayerError) {
        currentSession?.sessionWillRetry(error)
    }

    override fun destroySession(notifySessionReleased: Boolean) {
        currentSession?.removeListener(analyticsSessionListener)
        currentSession?.destroySession()
        currentSession = null
        // Clearing trackingUrl means a later updateUsingManifestAds cannot recreate a session
        // until startSession runs again.
        trackingUrl = null

        // The listener hears of the release only when the caller asks for it, even if there was no
        // session.
        if (notifySessionReleased)
            analyticsSessionListener.notifySSAISessionReleased()
    }

    /**
     * This and the methods below only forward to the current session and do nothing when none
     * exists.
     */
    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        currentSession?.onQuartileReached(quartile, adData, adBreak)
    }

    override fun onCompanionQuartileReached(
        quartile: Quartile,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        currentSession?.onCompanionQuartileReached(quartile, companionAdData, companionAdBreakData)
    }

    override fun nonLinearAdStarted(nonLinearAdData: NonLinearAdData) {
        currentSession?.nonLinearAdStarted(nonLinearAdData)
    }

    override fun nonLinearAdShown(nonLinearAdData: NonLinearAdData) {
        currentSession?.nonLinearAdShown(nonLinearAdData)
    }

    override fun nonLinearAdEnded(nonLinearAdData: NonLinearAdData) {
        currentSession?.nonLinearAdEnded(nonLinearAdData)
    }

    override fun companionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.companionAdBreakStarted(companionAdBreakData)
    }

    override fun companionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.companionAdBreakShown(companionAdBreakData)
    }

    override fun companionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.companionAdBreakEnded(companionAdBreakData)
    }
}
