/*
 * Resolves session-level advertising for a playout. It picks the ad-insertion state code, prepares
 * the advertising addons with a strategy the session options may override, and fetches the initial
 * ad breaks from the addon manager. During playback it also turns SCTE-35 signals into ad breaks.
 * Configuration, display dimensions and the cue parser come from the injector, and asset and user
 * metadata are read from the session metadata on every access. The only mutable state is the set
 * of seen cue positions and the slot sequence counter, which processAdCue updates together.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.LiveAdRequestParameters
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.scte35Parser.data.MessageType
import com.sky.core.player.addon.common.session.SessionMetadata as CommonSessionMetadata
import com.sky.core.player.addon.common.session.UserMetadata as CommonUserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.scte35Parser.Scte35ParseException
import com.sky.core.player.sdk.ads.StubAdBreakData
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toBase
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.data.UserMetadata
import com.sky.core.player.sdk.util.AdCueParser

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

internal class SessionAdManagerImpl(
    private val sessionMetadata: SessionMetadata,
    private val addonManager: AddonManager,
    private val coreInjector: DIAware
) : SessionAdManager {
    /**
     * Resolved once, when the object is built, so the injector must already hold these bindings.
     */
    private val configuration: Configuration = coreInjector.direct.instance()
    private val advertisingConfiguration: AdvertisingConfiguration = coreInjector.direct.instance()
    private val displayDims: Pair<Int, Int> = coreInjector.direct.instance(tag = "DISPLAY_DIMS")
    /**
     * The hash code keeps log lines from different instances apart.
     */
    internal val tag: String = "SessionAdManager#${this.hashCode()}"
    private val assetMetadata: AssetMetadata? get() = sessionMetadata.assetMetadata
    private val userMetadata: UserMetadata? get() = sessionMetadata.userMetadata
    /**
     * Placement positions that have already advanced csaiSlotIdSequence.
     */
    private val adCuePlacementPositions = mutableSetOf<Long>()
    /**
     * Sent as the sequence of each CSAI request and starts at 1.
     */
    private var csaiSlotIdSequence = 1

    /**
     * Tells the addon manager about the cue, then requests CSAI ads for it. A failed request is
     * logged and treated as an empty holder, so the caller gets an empty list rather than an
     * exception.
     */
    private suspend fun processAdCue(adCue: AdCue, nonLinearAds: MutableList<NonLinearAdData>): List<AdBreakData> {
        addonManager.onAdCueProcessed(adCue)
        val ads = mutableListOf<AdBreakData>()
        val adBreaks: AdBreakDataHolder = try {
            addonManager.getInstreamCSAIAds(
                LiveAdRequestParameters(
                    assetId = adCue.assetId.orEmpty(),
                    durationInSeconds = adCue.duration.milliseconds.inWholeSeconds.toString(),
                    midRollAdCount = csaiSlotIdSequence.toString(),
                    podBustersCueData = adCue.scte35AdvertData?.cueData
                )
            )
        } catch (ex: Exception) {
            CvLog.w(tag, ex) { "Error fetching CSAI Ads for adCue $adCue " }
            AdBreakDataHolder.empty()
        }

        // Non-linear ads go into the caller's list even when every linear break below is filtered
        // out.
        nonLinearAds.addAll(adBreaks.nonLinearAds.filterIsInstance<NonLinearAdData>())

        // filtering any PreRoll ads from occurring mid-stream
        val filteredMidStreamAdBreaks = adBreaks.adBreaks.filter { adBreak ->
            adBreak.positionWithinStream?.type != AdPositionType.PreRoll
        }

        // Every break from one cue is given the cue's placement position as its start and the cue
        // duration as its pod duration.
        ads.addAll(
            filteredMidStreamAdBreaks.map { adBreak ->
                adBreak.makeCopy(
                    startTime = adCue.placementPosition,
                    cueDuration = adCue.duration,
                )
            }
        )
        // The counter advances once per distinct position. With a sequence of 1, a cue at 100 is
        // requested with 1 and the sequence moves to 2. A repeat cue at 100 is requested with 2
        // and leaves it at 2, and a later cue at 200 is also requested with 2 before moving it to
        // 3.
        if (!adCuePlacementPositions.contains(adCue.placementPosition)) {
            adCuePlacementPositions.add(adCue.placementPosition)
            csaiSlotIdSequence++
        }
        return ads
    }

    /**
     * Makes one placeholder break per cue without any addon request or change to the sequence
     * counter.
     */
    private fun stubAdCue(adCue: AdCue): List<AdBreakData> {
        return mutableListOf(StubAdBreakData.createStubAdBreakData(adCue))
    }

    /**
     * Only TIME_SIGNAL cues with a non-negative placement position produce breaks. A null parse
     * result or any other cue yields an empty list. The parser is resolved from the injector on
     * every call.
     */
    override suspend fun getCSAIAdsFromScte35(
        event: Pair<String?, String?>,
        isSSAIAdBreaks: Boolean,
        nonLinearAds: MutableList<NonLinearAdData>
    ): List<AdBreakData> {
        val adBreaks = mutableListOf<AdBreakData>()
        try {
            coreInjector.direct.instance<AdCueParser>()
                .parseSignal(event)
                ?.takeIf { adCue ->
                    (adCue.messageType == MessageType.TIME_SIGNAL && adCue.placementPosition >= 0)
                }?.let { adCue ->
                    CvLog.d(tag) {
                        "SCTE-35 adCue received: " +
                                "messageType: ${adCue.messageType}, " +
                                "placementPosition: ${adCue.placementPosition}, " +
                                "duration: ${adCue.duration}, " +
                                "assetId: ${adCue.assetId}"
                    }
                    when (isSSAIAdBreaks) {
                        true -> adBreaks.addAll(processAdCue(adCue, nonLinearAds))
                        false -> adBreaks.addAll(stubAdCue(adCue = adCue))
                    }
                }
        } catch (ex: Scte35ParseException) {
            // Only parse failures are caught here. The method then returns whatever was collected,
            // which is empty because the failure happens before any break is added.
            CvLog.e(tag, ex) { "SCTE-35 Event $event parse failed" }
        }
        return adBreaks
    }

    /**
     * Only MediaTailor is mapped. Any other SSAI configuration throws IllegalAccessException to
     * the caller of getSessionStateCode.
     */
    private fun toSessionSate(ssaiConfiguration: SSAIConfiguration): SessionStateCode {
        return when (ssaiConfiguration) {
            is SSAIConfiguration.MediaTailor -> SessionStateCode.MediaTailor
            else -> throw IllegalAccessException("SSAIConfiguration not supported: $ssaiConfiguration")
        }
    }

    private fun buildSessionData(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        freeWheelData: OVP.FreewheelData
    ): SessionData {
        // The CDN name is the first endpoint's name, or "unknown" when the asset or its endpoints
        // are absent.
        return SessionData(
            adCompatibilityEncodingProfile = freeWheelData.adCompatibilityEncodingProfile,
            adServerContentId = freeWheelData.contentId,
            cdnName = playoutResponse.asset?.endpoints?.firstOrNull()?.name ?: "unknown",
            playerDimensions = displayDims,
            playbackType = sessionItem.assetType.toCommon()
        )
    }

    /**
     * SSAI takes priority over FreeWheel, but SSAI is only looked up when CSAI is disabled.
     * FreeWheel needs both user and asset metadata plus FreeWheel third-party data, and otherwise
     * the result is null. For example, with CSAI enabled, both metadata present and FreeWheel data
     * in the response, the result is FW.
     */
    override fun getSessionStateCode(
        playoutResponse: PlayoutResponse,
        sessionOptions: SessionOptions
    ): SessionStateCode? {
        val isCsaiEnabled = isCSAIEnabled(
            kodein = coreInjector,
            configuration = configuration,
            playbackType = playoutResponse.assetType.toCommon(),
            options = sessionOptions
        )

        val ssaiConfiguration: SSAIConfiguration? = if (isCsaiEnabled) {
            null
        } else {
            configuration.ssaiConfigurationProvider?.configurationForType(playoutResponse.assetType.toCommon())
        }

        val freeWheelData = if (userMetadata == null || assetMetadata == null) {
            null
        } else {
            playoutResponse.thirdPartyData?.freewheel
        }

        return if (ssaiConfiguration != null) {
            toSessionSate(ssaiConfiguration)
        } else freeWheelData?.let {
            SessionStateCode.FW
        }
    }

    override fun initialiseAdvertAddons(
        sessionItem: SessionItem,
        sessionOptions: SessionOptions,
        userMetadata: CommonUserMetadata?,
        sessionMetadata: CommonSessionMetadata
    ) {
        // Session item and options are converted to their common forms. The advertising
        // configuration passed on already reflects any strategy override.
        addonManager.initialiseAdvertAddons(
            sessionItem = sessionItem.toCommon(),
            sessionOptions = sessionOptions.toCommonSessionOptions(),
            userMetadata = userMetadata,
            sessionMetadata = sessionMetadata,
            advertisingConfiguration = getAdvertisingConfiguration(sessionOptions)
        )
    }

    /**
     * if a specific sessionOptions is provided, use it to
     * override the advertising configuration
     */
    private fun getAdvertisingConfiguration(sessionOptions: SessionOptions): AdvertisingConfiguration {

        // Without a VAC configuration, any override other than None is dropped with a warning. A
        // None override still falls through to the copy below.
        if (configuration.vacConfiguration == null) {
            if (sessionOptions.advertisingStrategyOverride != null &&
                sessionOptions.advertisingStrategyOverride != AdvertisingStrategy.None
            ) {

                CvLog.w(tag) {
                    "[ADVERTISING] AdvertisingStrategyOverride ignored when VAC feature is disabled"
                }
                return advertisingConfiguration
            }
        }

        // The returned copy maps the existing VAC config to one using the override's strategy, and
        // a null VAC config stays null.
        sessionOptions.advertisingStrategyOverride?.let {
            return advertisingConfiguration.copy(
                strategyProvider = { _ -> it }
            )
        }
        return advertisingConfiguration
    }

    override suspend fun obtainAdBreakData(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        isSSAIAdBreaks: Boolean,
        processNonLinearAds: () -> Unit
    ): List<AdBreakData> {

        val context: Context = coreInjector.di.direct.instance(tag = "APPLICATION_CONTEXT")
        // Client data is provided through a delegated property built from the application context
        // and the session metadata.
        val clientData by ClientDataDelegate(context, sessionMetadata)

        // Session data is built only when the response carries FreeWheel data, and is null
        // otherwise.
        val sessionData: SessionData? = playoutResponse.thirdPartyData?.freewheel?.let { ovp ->
            buildSessionData(playoutResponse, sessionItem, ovp)
        }

        // cpsUrn is the content id only for OVP session items and an empty string otherwise. VAP
        // SCTE-35 collection defaults to true when no VAC configuration exists.
        return addonManager.fetchAds(
            userMetadata = clientData,
            sessionData = sessionData,
            assetMetadata = assetMetadata,
            playoutResponse = playoutResponse.toCommon(playoutResponse.assetType),
            assetId = if (sessionItem is OvpSessionItem) sessionItem.contentId else "",
            isPrefetch = isSSAIAdBreaks,
            isDoubleBoxEnabled = configuration.vacConfiguration?.isDoubleBoxEnabled ?: true,
        ).onEach {
            // Runs for every emitted item before the Ready filter, so it also fires for emissions
            // that are not ad break holders.
            processNonLinearAds()
        }.filterIsInstance<AddonManager.AdsFetchProgress.Ready>()
            .map { ready ->
                // The advert addon may have made the session SSAI-modified (a MediaTailor bootstrap URL):
                // the session goes on with it.
                playoutResponse.session = ready.adBreakResponse.playoutResponseData.session.toBase()
                ready.adBreakResponse.adBreakDataHolder.adBreaks
            }.catch {
                CvLog.e(tag, it) { "Failed to get AdBreaks for ${playoutResponse.assetType}" }
                // Any upstream failure becomes a single empty list, so first() returns no breaks
                // instead of throwing that error.
                emit(emptyList())
            }.first()
    }
}
