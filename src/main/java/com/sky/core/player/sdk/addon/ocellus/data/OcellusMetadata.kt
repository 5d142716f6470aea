/*
 * Gathers the state of one playback session and turns it into the message objects the Ocellus SDK
 * sends. App, Device, Header and SessionStarted are built once, when the object is constructed,
 * from the configuration objects and constructor values. The getters then hand back those same
 * instances. Asset, DRM, AdStarted and the session tag map are built again on every call from the
 * current property values. A data class copy() runs the initializers again, so a copy gets new
 * App, Device, Header and SessionStarted objects, including a new header timestamp.
 */
package com.sky.core.player.sdk.addon.ocellus.data

import com.nbcuni.ocellussdk.client.getUnixTimeStamp
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AdStarted
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.ContentChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.DAISessionError
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SessionStarted
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.App
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Asset
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Device
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Header
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.isVamPreroll
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.reportingString
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAppConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusDeviceConfiguration
import com.sky.core.player.sdk.addon.ocellus.toOcellusAdBreakPosition
import com.sky.core.player.sdk.addon.ocellus.toOcellusAdTechnologyType
import com.sky.core.player.sdk.addon.ocellus.toOcellusDeviceType
import com.sky.core.player.sdk.addon.ocellus.toOcellusPlatform

/**
 * Equality, hashCode and copy() use only the constructor parameters, private ones included; the
 * derived message objects declared in the body never take part in them.
 */
internal data class OcellusMetadata(
    private val profileId: String = "",
    private val personaId: String = "",
    val sessionIdentifier: String,
    val contentId: String? = null,
    val playbackType: CommonPlaybackType,
    private val appName: String,
    private val prefetchStage: PrefetchStage,
    private val accountSegments: String,
    private val assetMetadata: AssetMetadata? = null,
    val contentStreamUrl: String = "",
    val availableCdns: List<CommonPlayoutResponseData.Cdn> = emptyList(),
    val failedCdns: List<CommonPlayoutResponseData.Cdn> = emptyList(),
    val cdnName: String = "",
    val currentPositionMs: Long? = null,
    val playoutResponseData: CommonPlayoutResponseData? = null,
    private val ocellusDeviceConfiguration: OcellusDeviceConfiguration,
    private val ocellusAppConfiguration: OcellusAppConfiguration,
    val colorSpace: ContentChanged.ColorSpace = ContentChanged.ColorSpace.COLOR_SPACE_UNSPECIFIED,
    private val contentType: Header.ContentType = Header.ContentType.CONTENT_TYPE_UNSPECIFIED,
    val addonErrorAdsFailoverReason: DAISessionError.FailoverReason =
        DAISessionError.FailoverReason.FAILOVER_REASON_UNSPECIFIED,
    val deliveryMethod: ContentChanged.DeliveryMethod = ContentChanged.DeliveryMethod.DELIVERY_METHOD_UNSPECIFIED,
    private val tmsId: String? = null,
    val startPosition: Long? = null,
    private val videoExperience: String? = null,
    private val proposition: Header.Proposition = Header.Proposition.PROPOSITION_UNSPECIFIED,
    val playlistName: String? = null,
    val playlistClipPosition: String? = null,
    private val fwPlayerProfile: String? = null,
    private val adData: AdData? = null,
    private val adBreakData: AdBreakData? = null,
    private val csid: String? = null,
    private val coppaApplies: Boolean? = null,
    private val adsUrl: String? = null,
    private val trackingId: String = "",
    private val optedOutSdks: Set<String>?,
    private val initialisingSdks: Set<String>?,
) {

    // Every field is copied from the app configuration. addonVersion takes playerVersion, as
    // playerVersion itself does, so the two always match.
    private val ocellusAppData =
        App(
            version = ocellusAppConfiguration.appVersion,
            airplayerSdkVersion = ocellusAppConfiguration.ocellusSdkVersion,
            playerName = ocellusAppConfiguration.playerName,
            playerVersion = ocellusAppConfiguration.playerVersion,
            addonName = ocellusAppConfiguration.underlyingPlayerName,
            addonVersion = ocellusAppConfiguration.playerVersion,
            contentVideoSdkVersion = ocellusAppConfiguration.cvsdkVersion,
            contentVideoSdkVariant = ocellusAppConfiguration.cvsdkVariant,
        )

    // deviceCategory is fixed to mobile whatever the device configuration says; type and platform
    // come from the configuration through extension mappings.
    private val ocellusDeviceData =
        Device(
            type = ocellusDeviceConfiguration.toOcellusDeviceType(),
            deviceCategory = Device.DeviceCategory.DEVICE_CATEGORY_MOBILE,
            platform = ocellusDeviceConfiguration.toOcellusPlatform(),
            brand = ocellusDeviceConfiguration.brand,
            manufacturer = ocellusDeviceConfiguration.manufacturer,
            model = ocellusDeviceConfiguration.model,
            os = ocellusDeviceConfiguration.osName,
            osVersion = ocellusDeviceConfiguration.osVersion,
            eventIdentifier = ocellusDeviceConfiguration.deviceId,
        )

    // The timestamp is read once, here, so every caller of getOcellusHeader receives the same
    // instant for this object's whole life. getStreamType can run here because it reads only the
    // playbackType constructor parameter.
    private val ocellusHeader =
        Header(
            timestamp = getUnixTimeStamp(),
            appHost = appName,
            sessionId = sessionIdentifier,
            profileId = profileId,
            personaId = personaId,
            proposition = proposition,
            contentType = contentType,
            streamType = getStreamType(),
            accountSegments = accountSegments,
            tags = emptyList(),
        )

    // A null videoExperience or tmsId is sent as an empty string, so this message never holds null
    // for these fields.
    private val sessionStarted =
        SessionStarted(
            experience = videoExperience ?: "",
            prefetchStage = getOcellusPrefetchStage(),
            tmsId = tmsId ?: "",
        )

    // The when has no else branch, so adding a PrefetchStage value will not compile until it is
    // mapped here. Failed and NotApplicable both become PREFETCH_STAGE_UNSPECIFIED, so the message
    // cannot tell them apart.
    private fun getOcellusPrefetchStage(): SessionStarted.PrefetchStage {
        return when (prefetchStage) {
            PrefetchStage.AdInitialisationComplete -> SessionStarted.PrefetchStage.PREFETCH_STAGE_AD_INIT_COMPLETE
            PrefetchStage.EngineIdle -> SessionStarted.PrefetchStage.PREFETCH_STAGE_ENGINE_IDLE
            PrefetchStage.Initialised -> SessionStarted.PrefetchStage.PREFETCH_STAGE_INITIALIZED
            PrefetchStage.VamComplete -> SessionStarted.PrefetchStage.PREFETCH_STAGE_VAM_COMPLETE
            PrefetchStage.VideoProviderComplete -> SessionStarted.PrefetchStage.PREFETCH_STAGE_VIDEO_PROVIDER_COMPLETE
            PrefetchStage.Failed -> SessionStarted.PrefetchStage.PREFETCH_STAGE_UNSPECIFIED
            PrefetchStage.NotApplicable -> SessionStarted.PrefetchStage.PREFETCH_STAGE_UNSPECIFIED
        }
    }

    // The when is exhaustive with no fallback, so every playback type must be placed in either the
    // live group or the VOD group.
    private fun getStreamType(): Header.StreamType {
        return when (playbackType) {
            // Linear, set-top-box live and single live events are all reported as live streams.
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
            CommonPlaybackType.SingleLiveEvent,
            -> Header.StreamType.STREAM_TYPE_LIVE
            // Anything watched on demand is reported as VOD, including previews, clips, downloads
            // and full event replays.
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Clip,
            CommonPlaybackType.Download,
            CommonPlaybackType.FullEventReplay,
            -> Header.StreamType.STREAM_TYPE_VOD
        }
    }

    // Returns the instance built at construction, not a new one.
    fun getOcellusAppData(): App {
        return ocellusAppData
    }

    fun getOcellusDeviceData(): Device {
        return ocellusDeviceData
    }

    fun getOcellusHeader(): Header {
        return ocellusHeader
    }

    // Built on each call, so it always reflects this object's assetMetadata. With no metadata,
    // brandName, title, genre and subGenre are null.
    fun getOcellusAsset(): Asset {
        return Asset(
            brandName = assetMetadata?.subBrandName,
            title = assetMetadata?.name,
            season = assetMetadata?.seriesMetadata?.seasonNumber?.toString().orEmpty(),
            episode = assetMetadata?.seriesMetadata?.episodeTitle?.toString().orEmpty(),
            genre = assetMetadata?.genre,
            subGenre = assetMetadata?.subGenre.orEmpty().takeIf { it.isNotEmpty() }?.joinToString(","),
        )
    }

    // False whenever there is no ad break data. Otherwise the answer comes from the isVamPreroll
    // extension.
    private fun isSlePreRoll(): Boolean {
        return adBreakData != null && adBreakData.isVamPreroll()
    }

    fun getSessionStarted(): SessionStarted {
        return sessionStarted
    }

    // If playoutResponseData is missing, has no protection, or uses a DRM type not listed here,
    // the result is DRM_UNSPECIFIED.
    fun getDrm(): ContentChanged.DRM {
        return when (this.playoutResponseData?.protection?.type) {
            CommonDrmType.Widevine -> ContentChanged.DRM.DRM_WIDEVINE
            CommonDrmType.PlayReady -> ContentChanged.DRM.DRM_PLAYREADY
            CommonDrmType.FairPlay -> ContentChanged.DRM.DRM_FAIRPLAY
            else -> ContentChanged.DRM.DRM_UNSPECIFIED
        }
    }

    // Built fresh on each call from adData and adBreakData. If both are null, most fields are null
    // and only the fixed values and the csid and coppa flags are filled in.
    fun getAdStarted(): AdStarted =
        AdStarted(
            abTestId = adData?.convivaAdInsights?.abTestId,
            adApi = adData?.convivaAdInsights?.mediaFileApiFramework,
            adsUrl = if (isSlePreRoll()) "" else adsUrl,
            adServer = if (isSlePreRoll()) "" else "MEDIATAILOR",
            advertiserName = adData?.advertiser,
            advertiserId = adData?.convivaAdInsights?.advertiserId,
            adBreakId = adBreakData?.identifier,
            campaignName = adData?.convivaAdInsights?.campaignName,
            creativeId = adData?.creativeId,
            creativeName = adData?.convivaAdInsights?.creativeName,
            id = adData?.identifier,
            pod = adBreakData?.positionWithinStream?.type.toOcellusAdBreakPosition(),
            position = adData?.convivaAdInsights?.sequence,
            system = adData?.system,
            experience = adBreakData?.eventSource?.type.toOcellusAdTechnologyType(),
            tmsAdId = adData?.convivaAdInsights?.adServerContentId,
            csid = csid,
            coppa = coppaApplies,
            vcid2 = adData?.convivaAdInsights?.vcid2,
        )

    // Returns a new mutable map on each call, so changing it does not affect later calls. Null SDK
    // sets are passed to reportingString together with an empty-string argument.
    fun getSessionTags(): HashMap<String, String> =
        hashMapOf(
            "tracking_id" to trackingId,
            "optedOutSDKs" to optedOutSdks?.toAddonNames().reportingString(""),
            "initialisingSdks" to initialisingSdks?.toAddonNames().reportingString(""),
        )
}

/** The addons named (by instance name) in a set of SDK names; other names are left out. */
private fun Set<String>.toAddonNames(): Set<AddonName> =
    mapNotNull { name -> AddonName.entries.firstOrNull { it.instanceName == name } }.toSet()
