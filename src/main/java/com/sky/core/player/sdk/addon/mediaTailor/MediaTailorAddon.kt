/*
 * Bridges a player session to a MediaTailor server-side ad insertion service. fetchAds asks the
 * service provider for an advert service and a bootstrap URL, switches the session to that URL,
 * and builds any live preroll breaks. startSessionAndGetSSAIStreamCdnAsync then starts the service
 * on a background scope and merges the original stream's query parameters into the URL it returns.
 * Afterwards, position, seekable range, manifest, non-linear and companion events go to the single
 * current advertService, while ad events for VAM preroll breaks go to livePrerollSession instead.
 * Session end, error, retry and failure handlers null out both references, after which every
 * forwarder does nothing; initialiseAddon must run first because later methods read the lateinit
 * playbackType.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.AdvertisingAddon
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.ServerSideAdInsertion
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.ManifestAdData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.ads.isVamPreroll
import com.sky.core.player.addon.common.ads.livePrerollAdOrigin
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.util.ResourcePool
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.mediaTailor.analytics.LivePrerollAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorLivePrerollAnalyticsSession
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorManifestAdResponse
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNetworkErrorResponse
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.toMediaTailorAd
import com.sky.core.player.sdk.addon.mediaTailor.provider.MediaTailorServiceProvider
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException
import com.sky.core.player.sdk.addon.videoAdsConfiguration.util.FrameAdsUtil
import com.sky.core.player.sdk.addon.videoAdsConfiguration.util.LivePrerollUtil
import java.lang.ref.WeakReference
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

/**
 * AWS MediaTailor [Addon]
 *
 * Handles the lifecycle of the MediaTailor [Addon], such as waiting for MediaTailor responses to
 * generate the SSAI stream.
 */
@Suppress("TooManyFunctions")
internal class MediaTailorAddon(
    private val configuration: SSAIConfiguration.MediaTailor,
    preferredMediaType: String,
    injector: DIAware,
    private val serviceProvider: MediaTailorServiceProvider,
) : AdvertisingAddon,
    Addon,
    ServerSideAdInsertion,
    MediaTailorAddonCallbackDelegate,
    AdListener,
    AdQuartileListener {

    /**
     * Resolved lazily on first use. The factory is built from the configured proxy endpoint and
     * receives this addon as its callback delegate.
     */
    private val mediaTailorAdvertServiceFactory: MediaTailorAdvertServiceFactory by injector.instance(
        arg = MediaTailorAdvertServiceFactoryArgs(configuration.proxyEndpoint, this)
    )

    /**
     * Tagged scope on which startSessionAndGetSSAIStreamCdnAsync runs its async block.
     */
    private val scope: CoroutineScope by injector.instance(tag = "ASYNC_COROUTINE_SCOPE")
    private val adInsertionErrorDispatcher: AdInsertionErrorDispatcher by injector.instance(arg = preferredMediaType)
    private val addonErrorDispatcher: AddonErrorDispatcher by injector.di.instance()
    private val deviceContext: DeviceContext by injector.di.instance()
    internal val logger: NativeLogger by injector.di.instance(arg = "MediaTailorAddon")
    private val dateProvider: DateProvider by injector.di.instance()
    /**
     * Resolved eagerly at construction, unlike the other dependencies, and null when no binding
     * exists. The weak reference may also be cleared, in which case reportAdsFailoverError only
     * reaches addonErrorDispatcher.
     */
    private val addonManagerDelegate: WeakReference<AddonManagerDelegate>? = injector.direct.instanceOrNull()
    private val livePrerollSessionFactory: LivePrerollAnalyticsSessionFactory by injector.di.instance()

    /**
     * Copied from the session options in initialiseAddon and passed to both the service provider
     * and the live preroll session factory. It also decides the first refresh in
     * getDefaultTimeSinceLastRefresh.
     */
    private var disablePreInit: Boolean = false
    private var isAdsOnPauseEnabled: Boolean = false
    /**
     * Set only by initialiseAddon. Reading it earlier, as seekableRangeChanged and
     * onAdvertTrackingFailed do, throws UninitializedPropertyAccessException.
     */
    private lateinit var playbackType: CommonPlaybackType

    /**
     * Optional [MediaTailorAdvertService] reference that is set during [fetchAds]
     */
    internal var advertService: MediaTailorAdvertService? = null

    /**
     * The timestamp of the most recently received `seekableRangeChangedInMilliseconds`.
     * Used to calculate how many milliseconds since we last updated the AdvertService
     */
    private var lastSeekableRangeChangedTrackingTime: Long? = null

    /**
     * [MediaTailorLivePrerollAnalyticsSession] to capture live preroll analytics
     */
    private var livePrerollSession: MediaTailorLivePrerollAnalyticsSession? = null

    /**
     * Also used as the addonName in every failover and addon loading error this class reports.
     */
    override fun name(): String {
        return "mediaTailor"
    }

    /**
     * Properties used during [initialiseAddon]
     */
    private var sessionOptions: CommonSessionOptions? = null

    /**
     * Determines if this [Addon] supports the [CommonSessionItem]. When returning true,
     * allow the [Addon] to initialise it's related dependencies such as the AWS MediaTailor
     * Advert Service. Checks if the session item is a supported event type
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        metadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        // The options are stored before the Download check, so they are kept even when the addon
        // declines the session. Null options turn both flags off.
        this.playbackType = sessionItem.assetType
        this.isAdsOnPauseEnabled = sessionOptions?.isAdsOnPauseEnabled ?: false
        this.disablePreInit = sessionOptions?.disableMTPreInit ?: false
        this.sessionOptions = sessionOptions

        // Returning false for Download keeps the addon out of offline playback; every other asset
        // type is accepted.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Download -> false
            else -> true
        }
    }

    /**
     * Will ask the [MediaTailorServiceProvider] to create the advert service,
     * and returns the appropriate [AdBreakResponse] depending on the configuration
     */
    override suspend fun fetchAds(
        initialUserMetadata: UserMetadata?,
        sessionData: SessionData?,
        assetMetadata: AssetMetadata?,
        playbackData: CommonPlayoutResponseData,
        assetTitle: String?,
        isOffline: Boolean,
        deviceSerialNumber: String?,
        deviceManufacturerName: String?,
        deviceOsVersion: String?,
        isUnknownDrm: Boolean,
        isRefreshedManifest: Boolean
    ): AdBreakResponse {
        // Any service left from an earlier fetch is destroyed as non-errored, and the previous
        // live preroll session is dropped. This means breaks from a prior call never appear in
        // this response.
        logger.debug("fetchAds isPrefetch $isOffline")
        destroySession(false)
        livePrerollSession = null

        /**
         * If DAI is not enabled for this session, we don't need to handle any ads.
         */
        if (!CommonPlayoutResponseData.AdInstructions.orDefaults(playbackData.adInstructions).isDaiEnabled) {
            logger.info("${CommonPlayoutResponseData.AdInstructions.orDefaults(playbackData.adInstructions)}: will not call VAM or create MT Advert Service. Session will not be SSAI modified.")
            // The playout data is returned untouched with no breaks, and advertService stays null
            // until the next fetchAds.
            return AdBreakResponse(playbackData, AdBreakDataHolder.empty()) // DAI is not enabled, skip DAI setup
        }

        // Only IllegalStateException is caught here; it leaves the session URL unchanged. Other
        // exceptions propagate to the caller.
        try {
            val infiniteDvrWindow = playbackData.variantResolution.isInfiniteDvrWindow()
            val livePrerollRequested = LivePrerollUtil.shouldRequestLivePreroll(sessionOptions, playbackData)
            val frameAdsRequested = FrameAdsUtil.shouldRequestFrameAds(sessionOptions, playbackData)
            // Pagination defaults to off when no session options were stored.
            val enablePagination = sessionOptions?.enableMediaTailorPagination ?: false

            serviceProvider.getServiceAndBootstrapUrl(
                initialUserMetadata = initialUserMetadata,
                sessionData = sessionData,
                assetMetadata = assetMetadata,
                playbackData = playbackData,
                isAdsOnPauseRequested = isAdsOnPauseEnabled,
                infiniteDvrWindow = infiniteDvrWindow,
                disablePreInit = disablePreInit,
                isOffline = isOffline,
                livePrerollRequested = livePrerollRequested,
                frameAdsRequested = frameAdsRequested,
                advertServiceFactory = mediaTailorAdvertServiceFactory,
                deviceSerialNumber = deviceSerialNumber,
                deviceManufacturerName = deviceManufacturerName,
                deviceOsVersion = deviceOsVersion,
                isUnknownDrm = isUnknownDrm,
                dynamicVamPaginationEnabled = enablePagination,
                isRefreshedManifest = isRefreshedManifest
            ).also { serviceData ->
                val livePrerollBreaks = LivePrerollUtil.livePrerollJsonToVmapAdBreaksIfValid(
                    livePrerollJson = serviceData.livePreroll,
                    platformName = deviceContext.platformName,
                    logger = logger
                )

                // Process live preroll ads
                livePrerollBreaks?.let { breaks ->
                    onLivePrerollVmapAdBreaksReceived(breaks)
                }

                // The service is stored even when the bootstrap URL is missing, so tracking and
                // position callbacks still reach it while the stream keeps its original URL.
                advertService = serviceData.advertService

                // The stream is switched only when both the service and the bootstrap URL are
                // present. The current stream URL is passed along as the stored URL.
                if (serviceData.advertService != null && serviceData.bootstrapUrl != null) {
                    val ssaiModifiedSession = playbackData.session.makeSSAIModified(
                        storedStreamUrl = playbackData.session.streamUrl,
                        ssaiUrl = serviceData.bootstrapUrl
                    )
                    playbackData.session = ssaiModifiedSession
                }
            }
        } catch (e: IllegalStateException) {
            logger.warn("Could not build MT Advertising service", e)
        }

        // Convert live preroll tracking session ad breaks to AdvertData
        val livePrerollAds = livePrerollSession?.obtainLivePrerollAdBreaks()
            ?.takeIf { it.isNotEmpty() }
            ?.map { it.toAdvertData(livePrerollAdOrigin()) }
            ?: emptyList()

        // Live preroll breaks come from the session created in onLivePrerollVmapAdBreaksReceived
        // during this call. With no such session, or an empty break list, the first list is empty.
        // The other two lists are always empty here.
        val adBreakData: AdBreakDataHolder = AdBreakDataHolder(livePrerollAds, emptyList<Any>(), emptyList<Any>())
        return AdBreakResponse(playbackData, adBreakData)
    }

    /**
     * The VAC-response form of fetchAds: MediaTailor takes no ads from it (the decompiled
     * AdvertisingAddon's default, which Kotlin does not see).
     */
    override suspend fun fetchAds(response: VideoAdsConfigurationResponse): AdBreakDataHolder = AdBreakDataHolder.empty()

    /**
     * Starts the MediaTailor session asynchronously on the addon scope
     */
    override fun startSessionAndGetSSAIStreamCdnAsync(
        playoutResponseData: CommonPlayoutResponseData
    ): Deferred<CommonPlayoutResponseData> {
        // The Deferred always completes with the same playoutResponseData object. It is modified
        // when the service returns a URL, and unchanged when advertService is null, when
        // startSession yields null, or when it throws.
        return scope.async {
            // The session is captured before startSession runs. Both the stored URL and the copied
            // query parameters therefore come from the session as it was when the block began.
            val session = playoutResponseData.session
            try {
                advertService?.startSession(session.streamUrl)?.let { ssaiStreamUrl ->
                    playoutResponseData.session = session.makeSSAIModified(
                        storedStreamUrl = session.streamUrl,
                        ssaiUrl = addAllQueryParamsFrom(ssaiStreamUrl, session.streamUrl)
                    )
                }
            } catch (e: Exception) {
                // A failure tears the service down through handleAdsServiceFailure instead of
                // failing the Deferred, so the caller still receives the playout data.
                logger.warn("Could not start MT session", e)
                handleAdsServiceFailure(e)
            }
            playoutResponseData
        }
    }

    /**
     * Attempt to parse a MediaTailor error response from the [NetworkApiException]
     */
    private fun maybeParseAdsFailoverError(error: NetworkApiException): MediaTailorNetworkErrorResponse? {
        // Only SerializationException is caught. A null result makes reportAdsFailoverError fall
        // back to its default source.
        return try {
            ResourcePool.jsonParser().decodeFromString<MediaTailorNetworkErrorResponse>(error.responseMessage)
        } catch (e: SerializationException) {
            logger.error("Error parsing ads error response", e)
            null
        }
    }

    /**
     * Handle the ManifestAdData for manifest ads workflow
     */
    override fun handleManifestAds(manifestAds: List<ManifestAdData>, fromPrefetch: Boolean) {
        logger.debug("handleManifestAds: fromPrefetch: $fromPrefetch ads: $manifestAds")

        // Each ad's event data (the text of the manifest event) is decoded with the shared JSON
        // parser into a MediaTailorManifestAdResponse. A decoding failure propagates
        // out of this method.
        val manifestAdResponses = manifestAds.map { manifestAd ->
            val manifestAdResponse = ResourcePool.jsonParser()
                .decodeFromString<MediaTailorManifestAdResponse>(manifestAd.eventData)
            // first throws NoSuchElementException when no identifier has adType avail, and nothing
            // in this method catches it.
            val identifier = manifestAdResponse.identifiers.first { identifier -> identifier.adType == "avail" }
            // Milliseconds become fractional seconds; for example, 15500 ms becomes 15.5.
            val startTimeInSeconds = manifestAd.startTimeMs / 1000.0
            val durationInSeconds = manifestAd.durationMs / 1000.0
            identifier.toMediaTailorAd(startTimeInSeconds, durationInSeconds)
        }

        // Ads are grouped by the part of adId before the first underscore followed by a digit. For
        // example, ids abc_1 and abc_2 both fall under key abc.
        val groupedByAvail = manifestAdResponses.groupBy { it.adId.split(Regex("_\\d")).getOrNull(0) }
        // Each group becomes one avail. With ads starting at 10 s and 25 s, each lasting 15 s,
        // totalTimeInSeconds is 30 and startTimeInSeconds is 10. groupBy never yields an empty
        // group, so minOf always has a value.
        val avails = groupedByAvail.map { avail -> MediaTailorAvail(
            ads = avail.value,
            adBreakTrackingEvents = emptyList(),
            nonLinearAdsList = emptyList(),
            availId = avail.key.toString(),
            durationInSeconds = avail.value.sumOf { ad -> ad.durationInSeconds },
            duration = "",
            startTime = "",
            startTimeInSeconds = avail.value.minOf { ad -> ad.startTimeInSeconds }
        ) }

        // Without an advert service the parsed avails are discarded.
        advertService?.updateUsingManifestAds(avails, fromPrefetch)
    }

    /**
     * Uses parsed QueryParams from [bootstrapUrlString] and [streamUrl] to build a new [HttpUrl],
     * and returns the rebuilt [HttpUrl].toString()
     *
     * Avoids creating duplicated parameters by only adding them if the keys are not already present
     * in the [bootstrapUrlString].
     * Assumes that these param values are static, and will not try to 'replace' existing ones
     */
    internal fun addAllQueryParamsFrom(bootstrapUrlString: String, streamUrl: String): String {
        val bootstrapUrl = bootstrapUrlString.toHttpUrlOrNull()
        val streamHttpUrl = streamUrl.toHttpUrlOrNull()

        // If either string is not a valid HTTP URL, the bootstrap string is returned as is.
        if (bootstrapUrl == null || streamHttpUrl == null) return bootstrapUrlString

        val folderList = streamHttpUrl.queryParameterNames.mapNotNull { param ->
            if (param !in bootstrapUrl.queryParameterNames)
                // queryParameter returns only the first value of a repeated name, and null for a
                // name given without a value.
                param to streamHttpUrl.queryParameter(param)
            else null
        }

        return bootstrapUrl.let { original ->
            if (folderList.isNotEmpty()) {
                val httpUrlBuilder = original.newBuilder()
                folderList.forEach { param -> httpUrlBuilder.addQueryParameter(param.first, param.second) }
                httpUrlBuilder.build().toString()
            } else {
                // With nothing to add, the original string is returned unchanged rather than
                // rebuilt.
                bootstrapUrlString
            }
        }
    }

    /**
     * Handler for MediaTailor Advert Service failure
     */
    internal fun handleAdsServiceFailure(error: Throwable) {
        // The failover is reported before the service is destroyed as errored and the dispatcher
        // released. Non-network errors skip the report but still tear the service down.
        if (error is NetworkApiException) {
            reportAdsFailoverError(maybeParseAdsFailoverError(error))
        }
        advertService?.destroySession(true)
        advertService = null
        adInsertionErrorDispatcher.onSessionRelease()
    }

    /**
     * Will use the supplied [rangeInMilliseconds] to call [MediaTailorAdvertService.refreshTracking]
     */
    override fun seekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        logger.debug("seekableRangeChanged: $rangeInMilliseconds")
        // Example: with the last refresh at 10000 ms, a call at 12500 gives a gap of 2500 and is
        // skipped. A call at 14000 gives 4000, triggers a refresh and stores 14000 as the new
        // reference.
        val nowInMilliseconds = dateProvider.currentDate.time
        val previousRefreshTrackingRequestTime = lastSeekableRangeChangedTrackingTime
        val millisecondsSinceLastRefreshTrackingRequest = when (previousRefreshTrackingRequestTime) {
            null -> {
                getDefaultTimeSinceLastRefresh()
            }

            else -> {
                // absoluteValue turns a negative gap from a clock moving backwards into a positive
                // one, so -5000 counts as 5000.
                nowInMilliseconds.minus(previousRefreshTrackingRequestTime).absoluteValue
            }
        }

        // The timestamp changes only when a refresh is requested, so skipped calls do not push the
        // next refresh further out.
        if (millisecondsSinceLastRefreshTrackingRequest >= 4_000L) {
            lastSeekableRangeChangedTrackingTime = nowInMilliseconds
            logger.debug("calling refreshTracking...")
            advertService?.refreshTracking(rangeInMilliseconds)
        }
    }

    /**
     * Chooses the gap used while no refresh has been timed yet: MAX_VALUE forces an immediate
     * refresh, and 0 skips it. A skipped call leaves the timestamp null, so a 0 result repeats on
     * every call and refreshTracking is not reached while that branch applies.
     */
    private fun getDefaultTimeSinceLastRefresh(): Long {
        logger.debug("getDefaultTimeSinceLastRefresh enter")

        return when {
            // Linear playback always refreshes on the first range change.
            playbackType.isLinear == true -> {
                logger.debug("isLinear return MAX_VALUE")
                Long.MAX_VALUE
            }
            // This is checked before disablePreInit, so a prefetched service skips the first
            // refresh even when pre-init is disabled.
            advertService?.hasPrefetched == true -> {
                logger.debug("hasPrefetched return 0")
                0L
            }
            disablePreInit -> {
                logger.debug("disablePreInit return MAX_VALUE")
                Long.MAX_VALUE
            }
            else -> {
                logger.debug("return 0")
                0L
            }
        }
    }

    /**
     * Will destroy the underlying [MediaTailorAdvertService]
     * and calls back to notify the MediaTailor SSAI logic
     */
    override fun onSessionKilled() {
        // Destroys the service as non-errored and keeps the live preroll session and the error
        // dispatcher's session.
        destroySession()
    }

    /**
     * Will destroy underlying [MediaTailorAdvertService]
     * and calls back to notify the MediaTailor SSAI logic
     */
    override fun onSessionErrored() {
        // Unlike onSessionKilled, this destroys the service as errored and releases the error
        // dispatcher; livePrerollSession is left in place.
        destroySession(true)
        adInsertionErrorDispatcher.onSessionRelease()
    }

    /**
     * Will destroy underlying [MediaTailorAdvertService]
     * and calls back to notify the MediaTailor SSAI logic
     */
    override fun onSessionEndAfterContentFinished() {
        // Same non-errored teardown as onSessionKilled, but the live preroll session is dropped as
        // well.
        destroySession()
        livePrerollSession = null
    }

    /**
     * Destroys the underlying [MediaTailorAdvertService] if it's present, and
     * sets the object reference to null
     */
    private fun destroySession(isErrored: Boolean = false) {
        advertService?.destroySession(isErrored)
        advertService = null
    }

    /**
     * Will destroy underlying [MediaTailorAdvertService]
     * */
    override fun sessionWillRetry(error: CommonPlayerError) {
        // The service is told about the retry before it is destroyed as errored. Unlike
        // onSessionErrored, the dispatcher is not released here, and the live preroll session is
        // dropped.
        advertService?.sessionWillRetry(error)
        advertService?.destroySession(true)
        advertService = null
        livePrerollSession = null
    }

    /**
     * Will notify the underlying [MediaTailorAdvertService] that the [quartile] has been reached
     */
    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {

        // VAM preroll breaks are tracked by the live preroll session and all other breaks by the
        // advert service, so each quartile reaches exactly one of them.
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onQuartileReached(quartile, adData, adBreak)
        } else {
            advertService?.onQuartileReached(quartile, adData, adBreak)
        }
    }

    /**
     * Will notify the underlying [MediaTailorAdvertService] that the companion quartile [quartile] has been reached
     */
    override fun onCompanionQuartileReached(
        quartile: Quartile,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
        advertService?.onCompanionQuartileReached(quartile, companionAdData, companionAdBreakData)
    }

    /**
     * Forwards the start of a VAM preroll ad break to the live preroll session
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdBreakStarted(adBreak)
        }
    }

    /**
     * Forwards the end of a VAM preroll ad break to the live preroll session,
     * clearing the session when it asks for it
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdBreakEnded(adBreak)

            // Checked after the end event is forwarded, so the session handles its last break
            // before it is dropped.
            if(livePrerollSession?.shouldClearSession() == true) {
                livePrerollSession = null
            }
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdStarted(adData, adBreak)
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdEnded(adData, adBreak)
        }
    }

    override fun onAdPositionUpdate(
        adPositionMs: Long,
        adDurationMs: Long,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        // Unlike the other ad callbacks, position updates reach the live preroll session for every
        // break, not only VAM prerolls.
        livePrerollSession?.onAdPositionUpdate(adPositionMs, adDurationMs, adData, adBreak)
    }

    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdError(error, adData, adBreak)
        }
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        if (adBreak.isVamPreroll()) {
            livePrerollSession?.onAdSkipped(adData, adBreak)
        }
    }

    /**
     * Notifies the underlying [MediaTailorAdvertService] that the current PlayerState has changed position
     * @see MediaTailorAdvertService.currentPositionUpdated
     */
    override fun playbackCurrentTimeChanged(timeInMilliseconds: Long) {
        advertService?.currentPositionUpdated(timeInMilliseconds)
    }

    /**
     * Notify service of non linear ad start event
     */
    override fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData) {
        advertService?.nonLinearAdStarted(nonLinearAdData)
    }

    /**
     * Notify service of non linear ad shown event
     */
    override fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData) {
        advertService?.nonLinearAdShown(nonLinearAdData)
    }

    /**
     * Notify service of non linear ad end event
     */
    override fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData) {
        advertService?.nonLinearAdEnded(nonLinearAdData)
    }

    /**
     * Notify service of companion ad break started event
     */
    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        advertService?.companionAdBreakStarted(companionAdBreakData)
    }

    /**
     * Notify service of companion ad break shown event
     */
    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        advertService?.companionAdBreakShown(companionAdBreakData)
    }

    /**
     * Notify service of companion ad break ended event
     */
    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        advertService?.companionAdBreakEnded(companionAdBreakData)
    }

    /**
     * Treats a CDN switch as a session error
     */
    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: CommonPlayerError) {
        // Routes through onSessionErrored, so the service is destroyed as errored and the
        // dispatcher released; the failover URL, CDN and error are not used.
        onSessionErrored()
    }

    /**
     * Reports an ads failover for VOD, otherwise notifies the [AddonErrorDispatcher]
     * that the Ad Tracking has failed
     */
    override fun onAdvertTrackingFailed(error: Throwable) {
        // For VOD a failover is reported with the default source. Other playback types send the
        // original error as an addon loading error instead.
        when {
            playbackType.isVod -> reportAdsFailoverError()

            else -> addonErrorDispatcher.sendAddonError(AddonLoadingError(name(), error))
        }
    }

    override fun onLivePrerollVmapAdBreaksReceived(livePreroll: List<VmapAdBreak>) {
        // Replaces any existing live preroll session. fetchAds calls this before it reads the
        // breaks back with obtainLivePrerollAdBreaks.
        livePrerollSession = livePrerollSessionFactory
            .createSession(
                livePrerollAdBreaks = livePreroll,
                disablePreInit = disablePreInit
            )
    }

    private fun reportAdsFailoverError(mediaTailorNetworkErrorResponse: MediaTailorNetworkErrorResponse? = null) {
        // A parsed source takes precedence, and mediatailor is used otherwise. The same value goes
        // to the delegate as the failover reason and to the dispatcher as the AddonException
        // description.
        val errorSource = mediaTailorNetworkErrorResponse?.source ?: "mediatailor"
        addonManagerDelegate?.get()?.onAdFailoverReason(
            name(),
            errorSource
        )
        addonErrorDispatcher.sendAddonError(
            AddonLoadingError(
                name(),
                AddonException(code = "ADS_FAILOVER", message = errorSource)
            )
        )
    }

    companion object
}
