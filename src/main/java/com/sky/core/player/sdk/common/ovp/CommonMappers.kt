/*
 * Translates the SDK's OVP playout response model into the add-on layer's Common* types, so
 * add-ons see one shape whatever the playback kind. PlayoutResponse.toCommon is the entry point.
 * It walks the response and calls the smaller toCommon extensions for each nested part: session,
 * protection, asset, bookmark, heartbeat, third-party data, ad instructions and Nielsen type. Each
 * of these copies fields or maps enum constants one to one. Fields that exist only on some
 * response subclasses are chosen by type checks, and optional parts stay null when absent. The
 * mappers hold no state and can be called in any order.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem

/**
 * Builds the common response from two inputs that are read independently: the response's runtime
 * subclass and the separately passed playbackType. Per-type fields (duration, rating, DVR flag)
 * follow the subclass, while ad instructions follow playbackType. playerName and productVariantId
 * are always null here.
 */
fun PlayoutResponse.toCommon(playbackType: PlaybackType): CommonPlayoutResponseData {
    // durationMs comes only from SingleLiveEventPlayoutResponse, and rating is null only for
    // Download and Live responses. Both when blocks list every subclass with no else, so a new
    // PlayoutResponse subclass will not compile until it is handled here. isDvrWindowSupported
    // uses else instead and would silently give null for it.
    return CommonPlayoutResponseData(
        playbackType = playbackType.toCommon(),
        session = this.session.toCommon(),
        protection = this.protection.toCommon(),
        asset = this.asset?.toCommon(),
        bookmark = this.bookmark?.toCommon(),
        heartbeat = this.heartbeat?.toCommon(),
        thirdPartyData = this.thirdPartyData?.toCommon(),
        durationMs = when (this) {
            is SingleLiveEventPlayoutResponse -> this.durationMs
            is DownloadResponse -> null
            is FullEventReplayPlayoutResponse -> null
            is LivePlayoutResponse -> null
            is PreviewPlayoutResponse -> null
            is VodPlayoutResponse -> null
        },
        rating = when (this) {
            is DownloadResponse -> null
            is FullEventReplayPlayoutResponse -> this.rating
            is LivePlayoutResponse -> null
            is PreviewPlayoutResponse -> this.rating
            is SingleLiveEventPlayoutResponse -> this.rating
            is VodPlayoutResponse -> this.rating
        },
        contentId = this.contentId,
        serviceKey = this.serviceKey,
        playerName = null,
        productVariantId = null,
        containsMandatoryPinEvents = this.containsMandatoryPinEvents,
        adInstructions = when (playbackType) {
            // Every streaming playback type passes ad instructions through, and they stay null
            // when the response has none.
            PlaybackType.FullEventReplay,
            PlaybackType.VOD,
            PlaybackType.Clip,
            PlaybackType.Preview,
            PlaybackType.Linear,
            PlaybackType.SingleLiveEvent -> this.adInstructions?.toCommon()

            // Download playback always drops ad instructions, even if the response carries them.
            // For example, a DownloadResponse mapped with PlaybackType.VOD keeps its ad
            // instructions, while any response mapped with PlaybackType.Download gets null.
            PlaybackType.Download -> null
        },
        nielsenTrackingType = this.nielsenTrackingType?.toCommon(),
        isDvrWindowSupported = when (this) {
            is LivePlayoutResponse -> this.isDvrWindowSupported
            is SingleLiveEventPlayoutResponse -> this.isDvrWindowSupported
            else -> null
        },
        streamVariables = this.streamVariables,
        variantResolution = this.variantResolution
    )
}

/**
 * Converts every endpoint in order; an empty endpoint list gives an empty list.
 */
fun OVP.Asset.toCommon(): CommonPlayoutResponseData.Asset = CommonPlayoutResponseData.Asset(
    endpoints = endpoints.map { it.toCommon() },
    format = format.toCommon()
)

/**
 * Copies each CDN field unchanged; priority and original are not interpreted here.
 */
fun OVP.Cdn.toCommon(): CommonPlayoutResponseData.Cdn = CommonPlayoutResponseData.Cdn(
    url = url,
    adsUrl = adsUrl,
    name = name,
    priority = priority,
    original = original
)

/**
 * transport, protection and container are copied as they are, while both codecs and the color
 * space go through their enum mappers below.
 */
fun OVP.Capabilities.toCommon(): CommonPlayoutResponseData.Capabilities =
    CommonPlayoutResponseData.Capabilities(
        transport = transport,
        protection = protection,
        vCodec = vCodec.toCommon(),
        aCodec = aCodec.toCommon(),
        container = container,
        colorSpace = colorSpace.toCommon()
    )

/**
 * Maps each video codec to the common constant of the same name, and Unknown stays Unknown. The
 * when has no else, so adding a constant to OVP.VideoCodec breaks compilation until it is mapped
 * here.
 */
fun OVP.VideoCodec.toCommon(): CommonPlayoutResponseData.VideoCodec = when (this) {

    OVP.VideoCodec.AVCI -> CommonPlayoutResponseData.VideoCodec.AVCI
    OVP.VideoCodec.DVCPRO100 -> CommonPlayoutResponseData.VideoCodec.DVCPRO100
    OVP.VideoCodec.IMX50 -> CommonPlayoutResponseData.VideoCodec.IMX50
    OVP.VideoCodec.H264 -> CommonPlayoutResponseData.VideoCodec.H264
    OVP.VideoCodec.H265 -> CommonPlayoutResponseData.VideoCodec.H265
    OVP.VideoCodec.WMV -> CommonPlayoutResponseData.VideoCodec.WMV
    OVP.VideoCodec.Unknown -> CommonPlayoutResponseData.VideoCodec.Unknown
}

/**
 * Same one-to-one, no-else mapping as the video codecs, applied to audio codecs.
 */
fun OVP.AudioCodec.toCommon(): CommonPlayoutResponseData.AudioCodec = when (this) {
    OVP.AudioCodec.PCM -> CommonPlayoutResponseData.AudioCodec.PCM
    OVP.AudioCodec.DolbyE -> CommonPlayoutResponseData.AudioCodec.DolbyE
    OVP.AudioCodec.WMA9 -> CommonPlayoutResponseData.AudioCodec.WMA9
    OVP.AudioCodec.AAC -> CommonPlayoutResponseData.AudioCodec.AAC
    OVP.AudioCodec.Atmos -> CommonPlayoutResponseData.AudioCodec.Atmos
    OVP.AudioCodec.AC3 -> CommonPlayoutResponseData.AudioCodec.AC3
    OVP.AudioCodec.EAC3 -> CommonPlayoutResponseData.AudioCodec.EAC3
    OVP.AudioCodec.Unknown -> CommonPlayoutResponseData.AudioCodec.Unknown
}

/**
 * One-to-one color space mapping; SDR and Unknown are kept as distinct values.
 */
fun OVP.ColorSpace.toCommon(): CommonPlayoutResponseData.ColorSpace = when (this) {
    OVP.ColorSpace.PQ -> CommonPlayoutResponseData.ColorSpace.PQ
    OVP.ColorSpace.DisplayHDR -> CommonPlayoutResponseData.ColorSpace.DisplayHDR
    OVP.ColorSpace.HDR10 -> CommonPlayoutResponseData.ColorSpace.HDR10
    OVP.ColorSpace.HDR10Plus -> CommonPlayoutResponseData.ColorSpace.HDR10Plus
    OVP.ColorSpace.DolbyVision -> CommonPlayoutResponseData.ColorSpace.DolbyVision
    OVP.ColorSpace.HLG -> CommonPlayoutResponseData.ColorSpace.HLG
    OVP.ColorSpace.SLHDR1 -> CommonPlayoutResponseData.ColorSpace.SLHDR1
    OVP.ColorSpace.SDR -> CommonPlayoutResponseData.ColorSpace.SDR
    OVP.ColorSpace.Unknown -> CommonPlayoutResponseData.ColorSpace.Unknown
}

/**
 * Dispatches on the session subtype so each one keeps its own common class. The when has no else,
 * so a new OVP.Session subtype must be added here.
 */
fun OVP.Session.toCommon(): CommonPlayoutResponseData.Session {
    return when (val session = this) {
        is OVP.Session.Original -> session.toCommon()
        is OVP.Session.SSAIModified -> session.toCommon()
    }
}

fun OVP.Session.Original.toCommon(): CommonPlayoutResponseData.Session.Original =
    CommonPlayoutResponseData.Session.Original(
        streamUrl = streamUrl,
        adsUrl = adsUrl
    )

/**
 * The SSAI-modified session also carries its original session, which is converted with the same
 * mappers so both sets of stream and ads URLs survive. resultCode is copied unchanged.
 */
fun OVP.Session.SSAIModified.toCommon(): CommonPlayoutResponseData.Session.SSAIModified =
    CommonPlayoutResponseData.Session.SSAIModified(
        streamUrl = streamUrl,
        adsUrl = adsUrl,
        originalSession = originalSession.toCommon(),
        resultCode = resultCode
    )

fun OVP.Bookmark.toCommon(): CommonPlayoutResponseData.Bookmark =
    CommonPlayoutResponseData.Bookmark(
        positionMS = positionMS
    )

fun OVP.Heartbeat.toCommon(): CommonPlayoutResponseData.Heartbeat =
    CommonPlayoutResponseData.Heartbeat(
        url = url,
        frequency = frequency,
        allowedMissed = allowedMissed
    )

/**
 * adobeData is always set to null; the other tracker blocks are converted only when present and
 * stay null otherwise.
 */
fun OVP.ThirdParty.toCommon(): CommonPlayoutResponseData.ThirdParty =
    CommonPlayoutResponseData.ThirdParty(
        comscore = comscore?.toCommon(),
        conviva = conviva?.toCommon(),
        adobeData = null,
        freewheel = freewheel?.toCommon()
    )

/**
 * The DRM type goes through DrmType.toCommon; the identifiers and the licence URL are copied
 * unchanged.
 */
fun OVP.Protection.toCommon(): CommonPlayoutResponseData.Protection =
    CommonPlayoutResponseData.Protection(
        type = type.toCommon(),
        assetId = assetId,
        licenceToken = licenceToken,
        userId = userId,
        licenceAcquisitionUrl = licenceAcquisitionUrl,
        deviceId = deviceId,
        contentReference = contentReference
    )

fun OVP.ComscoreData.toCommon(): CommonPlayoutResponseData.ComscoreData =
    CommonPlayoutResponseData.ComscoreData(
        userId = userId,
        contentId = contentId
    )

fun OVP.ConvivaData.toCommon(): CommonPlayoutResponseData.ConvivaData =
    CommonPlayoutResponseData.ConvivaData(
        userId = userId
    )

fun OVP.FreewheelData.toCommon(): CommonPlayoutResponseData.FreewheelData =
    CommonPlayoutResponseData.FreewheelData(
        userId = userId,
        contentId = contentId,
        adCompatibilityEncodingProfile = adCompatibilityEncodingProfile,
        adCompatibilityLegacyVodSupport = adCompatibilityLegacyVodSupport
    )

/**
 * Used for the top-level playbackType. VOD becomes Vod, the only constant whose name changes.
 */
internal fun PlaybackType.toCommon(): CommonPlaybackType = when (this) {
    PlaybackType.VOD -> CommonPlaybackType.Vod
    PlaybackType.Clip -> CommonPlaybackType.Clip
    PlaybackType.Preview -> CommonPlaybackType.Preview
    PlaybackType.Linear -> CommonPlaybackType.Linear
    PlaybackType.SingleLiveEvent -> CommonPlaybackType.SingleLiveEvent
    PlaybackType.FullEventReplay -> CommonPlaybackType.FullEventReplay
    PlaybackType.Download -> CommonPlaybackType.Download
}

/**
 * Widevine, VGC and PlayReady map directly. Any other DrmType falls into else and becomes
 * CommonDrmType.None, so a DRM type added to DrmType is reported as None until it is listed here.
 */
internal fun DrmType.toCommon(): CommonDrmType = when (this) {
    DrmType.Widevine -> CommonDrmType.Widevine
    DrmType.VGC -> CommonDrmType.VGC
    DrmType.PlayReady -> CommonDrmType.PlayReady
    else -> CommonDrmType.None
}

/**
 * Forwards to OvpSessionItem.toCommon; a download item is identified by its download id. As an expression with no else, this when compiles only
 * while it covers every SessionItem case.
 */
internal fun SessionItem.toCommon(): CommonSessionItem = when (this) {
    is OvpSessionItem -> this.toCommon()
    is DownloadSessionItem -> CommonSessionItem(downloadId, assetType.toCommon(), null)
}

/**
 * DTVR, DCR and None map one to one.
 */
fun OVP.NielsenTrackingType.toCommon(): CommonPlayoutResponseData.NielsenTrackingType =
    when (this) {
        OVP.NielsenTrackingType.DTVR -> CommonPlayoutResponseData.NielsenTrackingType.DTVR
        OVP.NielsenTrackingType.DCR -> CommonPlayoutResponseData.NielsenTrackingType.DCR
        OVP.NielsenTrackingType.None -> CommonPlayoutResponseData.NielsenTrackingType.None
    }

/**
 * Reached from the top-level mapper only for non-download playback types; copies both flags
 * unchanged.
 */
fun OVP.AdInstructions.toCommon(): CommonPlayoutResponseData.AdInstructions =
    CommonPlayoutResponseData.AdInstructions(
        daiPreRollEnabled = daiPreRollEnabled,
        daiMidRollEnabled = daiMidRollEnabled
    )

/**
 * The arguments are positional, so their order must stay in step with CommonSessionItem's
 * constructor: content id, converted asset type, then provider variant id.
 */
fun OvpSessionItem.toCommon(): CommonSessionItem = CommonSessionItem(
    contentId,
    assetType.toCommon(),
    providerVariantId
)
