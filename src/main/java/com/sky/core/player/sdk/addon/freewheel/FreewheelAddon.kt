/*
 * Runs client-side ad insertion through Freewheel: it gets a video-ads configuration (VAC)
 * response, builds Freewheel request parameters from it, fetches and parses a VMAP document into
 * linear ad breaks and non-linear (pause) ads, and fires tracking beacons as the player reports ad
 * progress. Both fetchAds overloads and getInstreamCSAIAds go through getAdBreakDataFromVmap,
 * which calls getParsedResponse; that method calls the interactor and then the parser. Each
 * successful parse is stored in currentAdBreaks and currentNonLinearAds, and the listener
 * callbacks match player events against these lists by position index or ad id. Tracking calls are
 * launched on the injected scope, so every callback returns at once. initialiseAddon must run
 * before any fetch can fail, because failure reporting reads the lateinit playbackType.
 */
package com.sky.core.player.sdk.addon.freewheel

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.AdvertisingAddon
import com.sky.core.player.addon.common.ClientSideAdInsertion
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdBreakResponse
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.LiveAdRequestParameters
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.error.AddonLoadingError
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.exception.AddonException
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.session.SessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.freewheel.data.FreewheelRequestParams
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParser
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorArgs
import com.sky.core.player.sdk.addon.mediaTailor.analytics.setActivated
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandlerInterface

import java.lang.ref.WeakReference
import java.util.NoSuchElementException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

/**
 * bootstrapTimeout goes into every FreewheelRequestParams, impressionTimeout into every tracking
 * trigger, and preferredMediaType into both the VMAP parser and the insertion error dispatcher.
 */
class FreewheelAddon(
    configuration: FreewheelConfiguration?,
    private val bootstrapTimeout: Long,
    private val impressionTimeout: Long,
    private val preferredMediaType: String,
    injector: AddonInjector,
) : Addon, AdvertisingAddon, ClientSideAdInsertion, AdListener, AdQuartileListener {

    /**
     * The same name tags the VAC handler arguments, the failover notification and every
     * AddonLoadingError this class sends.
     */
    override fun name() = "freewheel"

    /**
     * Kodein `by instance` delegates resolve on first access, so each dependency is built only
     * when a method first uses it.
     */
    private val freewheelInteractor: FreewheelInteractor by injector.di.instance(
        arg = FreewheelInteractorArgs(injector.di)
    )
    /**
     * Passes this addon's name so the configuration handler knows which ad provider is calling.
     */
    private val vacHandler: VideoAdsConfigurationHandlerInterface by injector.di.instance(
        arg = VideoAdsConfigurationHandlerArgs(name(), injector.di)
    )
    private val freewheelParser: FreewheelParser by injector.di.instance()
    /**
     * Every tracking request is launched on this tagged scope, never on the caller's thread.
     */
    private val scope: CoroutineScope by injector.di.instance("ASYNC_COROUTINE_SCOPE")
    private val urlEncoder: URLEncoder by injector.di.instance()
    private val adInsertionErrorDispatcher: AdInsertionErrorDispatcher by injector.di.instance(arg = preferredMediaType)
    private val addonErrorDispatcher: AddonErrorDispatcher by injector.di.instance()
    private val logger: NativeLogger by injector.di.instance(arg = "Freewheel")
    /**
     * Holds the breaks from the latest successful parse; getParsedResponse clears it first, then
     * refills it.
     */
    private val currentAdBreaks = mutableListOf<VmapAdBreak>()
    /**
     * Filled from parses only when ads on pause is enabled; getVmapNonLinearAdData searches it by
     * ad id.
     */
    private val currentNonLinearAds = mutableListOf<VmapNonLinearAdData>()
    /**
     * Set in initialiseAddon and read by reportAdsFailoverReason; reading it before it is set
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var playbackType: CommonPlaybackType
    private var isAdsOnPauseEnabled = false
    private var sessionOptions: CommonSessionOptions? = null
    /**
     * Holds the last VAC outcome from getVacConfig: a success stores the response and clears the
     * error, and a failure stores only the error. getInstreamCSAIAds reads both fields.
     */
    private var vacError: AdBreakRequestError? = null
    private var vacResponse: VideoAdsConfigurationResponse? = null
    /**
     * Optional binding; when it is missing, or its referent has been collected, the VOD failover
     * notification is skipped.
     */
    private var addonManagerDelegate: WeakReference<AddonManagerDelegate>? =
        injector.direct.directDI.instanceOrNull<WeakReference<AddonManagerDelegate>>()

    /**
     * Returns false for Preview and Download assets, so the addon is not used for them; every
     * other asset type returns true.
     */
    override fun initialiseAddon(
        sessionItem: CommonSessionItem,
        sessionOptions: CommonSessionOptions?,
        userMetadata: UserMetadata?,
        sessionMetadata: SessionMetadata
    ): Boolean {
        playbackType = sessionItem.assetType
        this.sessionOptions = sessionOptions
        // Null session options leave ads on pause switched off, so non-linear ads are neither
        // stored nor returned.
        isAdsOnPauseEnabled = sessionOptions?.isAdsOnPauseEnabled ?: false

        return when (sessionItem.assetType) {
            CommonPlaybackType.Preview, CommonPlaybackType.Download -> false
            else -> true
        }
    }


    /**
     * Builds on the VAC response stored by getVacConfig rather than fetching a new one, and adds
     * this live break's parameters to it.
     */
    override suspend fun getInstreamCSAIAds(parameters: LiveAdRequestParameters): AdBreakDataHolder? {
        // The updated copy replaces the stored response, so the next live request starts from it,
        // and the same keys are overwritten again.
        vacResponse = vacResponse?.let { updateVacResponse(it, parameters) }
        val adBreakDataHolder =
            vacResponse?.let {
                val requestParams = FreewheelRequestParams(
                    it,
                    bootstrapTimeout,
                    urlEncoder
                )
                getAdBreakDataFromVmap(requestParams)
            } ?: AdBreakDataHolder.empty()


        // Rebuilds the stored error from its message and status code, so the error thrown is a new
        // instance.
        val adBreakRequestError =
            vacError?.let { AdBreakRequestError(it.message, it.statusCode) }

        // Throws only when there is no VAC response and an error was recorded; with neither, the
        // caller gets an empty holder.
        return if (vacResponse == null && adBreakRequestError != null) {
            throw adBreakRequestError
        } else {
            adBreakDataHolder!!
        }
    }

    /**
     * Only the DAI flag of the ad instructions is used; null instructions fall back to the
     * defaults. When DAI is disabled, no VAC or Freewheel request is made.
     */
    override suspend fun fetchAds(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        contentMetadata: AssetMetadata?,
        playoutResponseData: CommonPlayoutResponseData,
        staticChannelDaiId: String?,
        isPrefetch: Boolean,
        channelId: String?,
        ovpId: String?,
        consumeReason: String?,
        isTrailer: Boolean,
        isOriginatedFromDownload: Boolean
    ): AdBreakResponse {
        val adInstructions = CommonPlayoutResponseData.AdInstructions.orDefaults(playoutResponseData.adInstructions)
        return if (adInstructions.isDaiEnabled) {
            // isPrefetch is passed to the configuration call as its isLive flag.
            val adBreakDataHolder = getVacConfig(
                userMetadata = userMetadata,
                sessionData = sessionData,
                contentMetadata = contentMetadata,
                isLive = isPrefetch,
                channelId = channelId,
                ovpId = ovpId,
                consumeReason = consumeReason,
                isOriginatedFromDownload = isOriginatedFromDownload
            )?.let {
                val requestParams = FreewheelRequestParams(
                    it,
                    bootstrapTimeout,
                    urlEncoder
                )
                getAdBreakDataFromVmap(requestParams)
            } ?: AdBreakDataHolder.empty()

            AdBreakResponse(playoutResponseData, adBreakDataHolder)
        } else {
            AdBreakResponse(playoutResponseData, AdBreakDataHolder.empty())
        }
    }

    /**
     * Needs both userMetadata and sessionData; if either is null it returns null and leaves the
     * stored response and error as they were. Only AdBreakRequestError is caught, so any other
     * exception reaches the caller.
     */
    private suspend fun getVacConfig(
        userMetadata: UserMetadata?,
        sessionData: SessionData?,
        contentMetadata: AssetMetadata?,
        isLive: Boolean,
        channelId: String?,
        ovpId: String?,
        consumeReason: String?,
        isOriginatedFromDownload: Boolean
    ): VideoAdsConfigurationResponse? =
        if (userMetadata != null && sessionData != null) {
            try {
                vacHandler.getConfiguration(
                    userMetadata,
                    sessionData,
                    isLive,
                    isScrubberShowing = false,
                    isPlayingOffline = isOriginatedFromDownload,
                    assetMetadata = contentMetadata,
                    variant = null,
                    programId = ovpId,
                    serviceKey = channelId,
                    assetType = null,
                    isPlayingAd = false,
                ).also {
                    // The new response replaces any earlier error.
                    vacError = null
                    vacResponse = it
                }
            } catch (e: AdBreakRequestError) {
                // Keeping the error lets a later getInstreamCSAIAds rethrow it when no response
                // exists.
                vacError = e
                null
            }
        } else {
            null
        }

    /**
     * Uses a VAC response supplied by the caller, so the stored response and error fields are
     * neither read nor changed.
     */
    override suspend fun fetchAds(
        vacResponse: VideoAdsConfigurationResponse,
    ): AdBreakDataHolder {
        val requestParams = FreewheelRequestParams(
            vacResponse,
            bootstrapTimeout,
            urlEncoder
        )
        return getAdBreakDataFromVmap(requestParams)
    }

    /**
     * The insertion error dispatcher is told synchronously; the BREAK_START beacon fires later,
     * and only if a parsed break has the same stream position index.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        adInsertionErrorDispatcher.onAdBreakStarted(adBreak)
        scope.launch {
            getVmapAdBreak(adBreak)?.let {
                freewheelInteractor.triggerAdBreakTrackingEvent(
                    it,
                    TrackingType.BREAK_START,
                    impressionTimeout
                )
            }
        }
    }

    /**
     * Unlike the start, the end of a break is not passed to the insertion error dispatcher.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        scope.launch {
            getVmapAdBreak(adBreak)?.let {
                freewheelInteractor.triggerAdBreakTrackingEvent(
                    it,
                    TrackingType.BREAK_END,
                    impressionTimeout
                )
            }
        }
    }

    /**
     * The impression beacon needs both the break and the ad within it to match parsed data.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        adInsertionErrorDispatcher.onAdvertStarted(adData, adBreak)
        scope.launch {
            getVastAd(adData, adBreak)?.let {
                freewheelInteractor.triggerAdTrackingEvent(
                    it,
                    TrackingType.ADVERT_IMPRESSION,
                    impressionTimeout
                )
            }
        }
    }


    /**
     * After the skip beacon, every tracking event of the ad is marked activated, just as a
     * completed ad is handled in invalidateAllEventsOnQuartile.
     */
    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        scope.launch {
            getVastAd(adData, adBreak)?.let {
                freewheelInteractor.triggerAdTrackingEvent(
                    it,
                    TrackingType.ADVERT_SKIPPED,
                    impressionTimeout
                )
                invalidateAllAdEvents(it)
            }
        }
    }

    /**
     * When a parsed ad matches, the error beacon is sent for that ad and its events are marked
     * activated. When no ad matches, the error is reported against the break. When neither
     * matches, nothing is sent.
     */
    override fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {
        scope.launch {
            val vastAd = getVastAd(adData, adBreak)
            if (vastAd == null) {
                val vmapAdBreak = getVmapAdBreak(adBreak)
                if (vmapAdBreak != null) {
                    freewheelInteractor.triggerAdBreakTrackingEvent(
                        vmapAdBreak,
                        TrackingType.ADVERT_ERROR,
                        impressionTimeout
                    )
                }
            } else {
                freewheelInteractor.triggerAdTrackingEvent(
                    vastAd,
                    TrackingType.ADVERT_ERROR,
                    impressionTimeout
                )
                invalidateAllAdEvents(vastAd)
            }
        }
    }

    /**
     * On VIEWED_TO_COMPLETION this sends COMPLETE and then marks all of the ad's events activated;
     * other quartiles only send their own beacon.
     */
    override fun onQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {
        scope.launch {
            getVastAd(adData, adBreak)?.let {
                freewheelInteractor.triggerAdTrackingEvent(
                    it,
                    trackingTypeForQuartile(quartile),
                    impressionTimeout
                )
                invalidateAllEventsOnQuartile(quartile, it)
            }
        }
    }

    /**
     * Non-linear events are matched by identifier and use break-level types: started maps to
     * BREAK_START, shown to ADVERT_IMPRESSION, ended to BREAK_END.
     */
    override fun onNonLinearAdStarted(nonLinearAdData: NonLinearAdData) {
        scope.launch {
            getVmapNonLinearAdData(nonLinearAdData)?.let {
                freewheelInteractor.triggerNonLinearAdTrackingEvent(
                    it,
                    TrackingType.BREAK_START,
                    impressionTimeout
                )
            }
        }
    }

    override fun onNonLinearAdShown(nonLinearAdData: NonLinearAdData) {
        scope.launch {
            getVmapNonLinearAdData(nonLinearAdData)?.let {
                freewheelInteractor.triggerNonLinearAdTrackingEvent(
                    it,
                    TrackingType.ADVERT_IMPRESSION,
                    impressionTimeout
                )
            }
        }
    }

    override fun onNonLinearAdEnded(nonLinearAdData: NonLinearAdData) {
        scope.launch {
            getVmapNonLinearAdData(nonLinearAdData)?.let {
                freewheelInteractor.triggerNonLinearAdTrackingEvent(
                    it,
                    TrackingType.BREAK_END,
                    impressionTimeout
                )
            }
        }
    }

    /**
     * Fetching and parsing each report a failover reason and then rethrow, so the caller still
     * sees the original exception.
     */
    private suspend fun getParsedResponse(
        requestParams: FreewheelRequestParams
    ): Pair<List<VmapAdBreak>, List<VmapNonLinearAdData>> {
        try {
            freewheelInteractor.getAds(requestParams)
        } catch (e: Exception) {
            reportAdsFailoverReason(e)
            throw e
        }.let {
            try {
                // Stored lists change only after parseVmap succeeds, so a failed parse keeps the
                // breaks from the previous response for tracking.
                freewheelParser.parseVmap(it, preferredMediaType).also {
                    currentAdBreaks.clear()
                    currentAdBreaks.addAll(it.first)
                    if (isAdsOnPauseEnabled) {
                        currentNonLinearAds.clear()
                        currentNonLinearAds.addAll(it.second)
                    }
                    // The return inside also exits the function with the parsed pair.
                    return it
                }
            } catch (e: Exception) {
                reportAdsFailoverReason(e)
                throw e
            }
        }
    }

    /**
     * For VOD the delegate is told of an ADS_FAILOVER, and the error sent wraps a generic
     * AddonException instead of the cause. For other playback types the original exception is
     * sent.
     */
    private fun reportAdsFailoverReason(e: Exception) {
        if (playbackType.isVod) {
            addonManagerDelegate?.get()
                ?.onAdFailoverReason("ADS_FAILOVER", name())
            addonErrorDispatcher.sendAddonError(
                AddonLoadingError(
                    name(),
                    AddonException("ADS_FAILOVER", name())
                )
            )
        } else {
            addonErrorDispatcher.sendAddonError(AddonLoadingError(name(), e))
        }
    }

    /**
     * Never throws for fetch or parse failures: every exception is logged, passed to
     * onParsingError and replaced by empty lists, so the caller gets an empty holder.
     */
    private suspend fun getAdBreakDataFromVmap(
        requestParams: FreewheelRequestParams
    ): AdBreakDataHolder {
        val parsedData = try {
            getParsedResponse(requestParams)
        } catch (exception: NetworkApiException) {
            // Network failures get their own message; the other handlers share the parsing
            // message.
            reportParsingError(exception, "Freewheel request failed")
        } catch (exception: NoSuchElementException) {
            reportParsingError(exception, "Unable to parse Freewheel response")
        } catch (exception: IllegalArgumentException) {
            reportParsingError(exception, "Unable to parse Freewheel response")
        } catch (exception: Exception) {
            reportParsingError(exception, "Unable to parse Freewheel response")
        } ?: Pair(emptyList(), emptyList())

        // Breaks are ordered by stream position index, and a null index sorts first. For example,
        // indices 2, null and 0 come out as null, 0, 2.
        val adBreaks = parsedData.first.sortedBy {
            it.positionWithinStream?.index
        }.map { it.toAdvertData() }

        // Even if parsed non-linear data exists, it is dropped from the result when ads on pause
        // is off.
        val nonLinearAdData = if (isAdsOnPauseEnabled) {
            parsedData.second.map { it.toNonLinearAdData() }
        } else {
            emptyList()
        }

        // The third list is always empty here, and the dispatcher hears about ad data only when
        // the holder is not empty.
        return AdBreakDataHolder(
            adBreaks,
            nonLinearAdData,
            emptyList<Any>()
        ).also { if (!it.isEmpty()) adInsertionErrorDispatcher.onAdDataReceived(it.adBreaks) }
    }

    // Adds the asset id, pod buster cue and midroll slot parameters to a copy of the stored VAC response.
    private fun updateVacResponse(
        vacResponse: VideoAdsConfigurationResponse,
        parameters: LiveAdRequestParameters
    ): VideoAdsConfigurationResponse {
        // A null slotParameters is replaced with a new mutable map. globalParameters and keyValues
        // are cast to mutable maps and written in place, so they must be mutable at run time.
        val composedVacResponse = vacResponse.copy(
            slotParameters = vacResponse.slotParameters ?: mutableMapOf()
        )
        (composedVacResponse.globalParameters as MutableMap<String, String>)["caid"] = parameters.assetId
        // The pod-buster cue is added as a key-value only when the live parameters carry one.
        parameters.podBustersCueData?.let {
            (composedVacResponse.keyValues as MutableMap<String, String>)[it.key] = it.value
        }
        (composedVacResponse.slotParameters as MutableMap<String, VideoAdsConfigurationResponse.SlotParametersValue>).putAll(
            mapOf(
                "slid" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    "midroll_${parameters.midRollAdCount}"
                ),
                "slau" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    "midroll"
                ),
                "tpos" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    "0"
                ),
                "ptgt" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    "a"
                ),
                "mind" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    parameters.durationInSeconds
                ),
                "maxd" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    parameters.durationInSeconds
                ),
                "cpsq" to VideoAdsConfigurationResponse.SlotParametersValue.StringValue(
                    parameters.midRollAdCount
                ),
            )
        )
        // Example: midRollAdCount "2" and durationInSeconds "30" give slid "midroll_2", mind and
        // maxd "30", and cpsq "2".
        return composedVacResponse
    }

    /**
     * The nullable Nothing return type lets each catch branch evaluate to null, so the elvis in
     * getAdBreakDataFromVmap supplies the empty pair.
     */
    private fun reportParsingError(exception: Exception, msg: String): Nothing? {
        logger.error(msg, exception)
        adInsertionErrorDispatcher.onParsingError(exception, msg)
        return null
    }

    /**
     * Matches on stream position index; a parsed break with no position never matches.
     */
    private fun getVmapAdBreak(adBreak: AdBreakData): VmapAdBreak? {
        return currentAdBreaks.find {
            it.positionWithinStream != null && it.positionWithinStream?.index == adBreak.positionWithinStream?.index
        }
    }

    /**
     * Looks for the ad by its position index inside the matched break; with no matching break the
     * result is null.
     */
    private fun getVastAd(
        adData: AdData?,
        adBreak: AdBreakData
    ): VastAdData? {
        return getVmapAdBreak(adBreak)?.ads?.find {
            it.positionWithinAdBreak != null && it.positionWithinAdBreak?.index == adData?.positionWithinAdBreak?.index
        }
    }

    /**
     * Matches the player's identifier against the parsed ad id; the first match wins.
     */
    private fun getVmapNonLinearAdData(
        nonLinearAdData: NonLinearAdData
    ): VmapNonLinearAdData? {
        return currentNonLinearAds.find { it.adId == nonLinearAdData.identifier }
    }

    /**
     * Any quartile not listed falls back to an impression beacon.
     */
    private fun trackingTypeForQuartile(quartile: Quartile): TrackingType =
        when (quartile) {
            Quartile.FIRST_QUARTILE -> TrackingType.FIRST_QUARTILE
            Quartile.MID_POINT -> TrackingType.MID_POINT
            Quartile.THIRD_QUARTILE -> TrackingType.THIRD_QUARTILE
            Quartile.VIEWED_TO_COMPLETION -> TrackingType.COMPLETE
            else -> TrackingType.ADVERT_IMPRESSION
        }

    private fun invalidateAllEventsOnQuartile(
        quartile: Quartile,
        vastAd: VastAdData
    ) {
        if (quartile == Quartile.VIEWED_TO_COMPLETION) {
            invalidateAllAdEvents(vastAd)
        }
    }

    /**
     * Uses the setActivated extension to mark every tracking event of the ad as activated.
     */
    private fun invalidateAllAdEvents(ad: VastAdData) {
        ad.trackingEvents.forEach {
            it.setActivated(true)
        }
    }

    companion object
}
