/*
 * Converts the addon layer's CommonPlayoutResponseData into the SDK's PlayoutResponse subtypes and
 * OVP value types. The entry function picks one mapper by the session's asset type. Each mapper
 * copies the shared fields and converts nested parts through the small toBase extensions further
 * down. Those extensions are pure and share no state, so they can be called in any order. Enum
 * converters map one to one, except DRM type, where any unmatched value becomes DrmType.None.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionItem

/**
 * The when has no else branch, so adding a PlaybackType value will not compile until it gets a
 * branch here. VOD and Clip share one mapper, so both produce a VodPlayoutResponse. Only the
 * Download branch needs the sessionItem passed on.
 */
fun CommonPlayoutResponseData.toBase(sessionItem: SessionItem): PlayoutResponse = when (sessionItem.assetType) {
    PlaybackType.Linear -> mapLivePlayoutResponse()
    PlaybackType.VOD, PlaybackType.Clip -> mapVodPlayoutResponse()
    PlaybackType.FullEventReplay -> mapFerPlayoutResponse()
    PlaybackType.SingleLiveEvent -> mapSlePlayoutResponse()
    PlaybackType.Download -> mapDownloadResponse(sessionItem)
    PlaybackType.Preview -> mapPreviewPlayoutResponse()
}

/**
 * protection?.toBase()!! throws NullPointerException when the response has no protection block, so
 * a linear response without protection fails instead of being mapped. contentId is stored as
 * externalEventId. The linear mapper is the one that carries the DVR-window flag and the
 * mandatory-pin flag.
 */
private fun CommonPlayoutResponseData.mapLivePlayoutResponse(): LivePlayoutResponse = LivePlayoutResponse(
    session = session.toBase(),
    protection = protection?.toBase()!!,
    asset = asset?.toBase(),
    heartbeat = heartbeat?.toBase(),
    thirdPartyData = this.thirdPartyData?.toBase(),
    contentId = contentId,
    serviceKey = serviceKey,
    containsMandatoryPinEvents = containsMandatoryPinEvents,
    nielsenTrackingType = nielsenTrackingType?.toBase(),
    adInstructions = adInstructions?.toBase(),
    isDvrWindowSupported = isDvrWindowSupported,
    streamVariables = streamVariables,
    variantResolution = variantResolution
)

/**
 * Takes the same fields as the linear mapper, plus durationMs and rating. It has the same
 * requirement that protection is non-null.
 */
private fun CommonPlayoutResponseData.mapSlePlayoutResponse(): SingleLiveEventPlayoutResponse = SingleLiveEventPlayoutResponse(
    session = session.toBase(),
    protection = protection?.toBase()!!,
    asset = asset?.toBase(),
    heartbeat = heartbeat?.toBase(),
    thirdPartyData = thirdPartyData?.toBase(),
    contentId = contentId,
    serviceKey = serviceKey,
    durationMs = durationMs,
    rating = rating,
    containsMandatoryPinEvents = containsMandatoryPinEvents,
    nielsenTrackingType = nielsenTrackingType?.toBase(),
    adInstructions = adInstructions?.toBase(),
    isDvrWindowSupported = isDvrWindowSupported,
    streamVariables = streamVariables,
    variantResolution = variantResolution
)

/**
 * Preview is the only mapper that reads no protection, heartbeat, third-party data or ad
 * instructions. A response without protection therefore maps here without throwing, and those
 * source fields are dropped even when present.
 */
private fun CommonPlayoutResponseData.mapPreviewPlayoutResponse(): PreviewPlayoutResponse {
    return PreviewPlayoutResponse(
        session = session.toBase(),
        asset = asset?.toBase(),
        rating = rating,
        bookmark = bookmark?.toBase(),
        contentId = contentId,
        serviceKey = serviceKey,
        containsMandatoryPinEvents = containsMandatoryPinEvents,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}

/**
 * VOD and Clip keep rating and bookmark but take no service key, DVR flag or pin-event flag.
 * Protection must be present, or the !! throws.
 */
private fun CommonPlayoutResponseData.mapVodPlayoutResponse(): VodPlayoutResponse = VodPlayoutResponse(
    session = session.toBase(),
    protection = protection?.toBase()!!,
    asset = asset?.toBase(),
    heartbeat = heartbeat?.toBase(),
    thirdPartyData = thirdPartyData?.toBase(),
    rating = rating,
    bookmark = this.bookmark?.toBase(),
    contentId = contentId,
    nielsenTrackingType = nielsenTrackingType?.toBase(),
    adInstructions = adInstructions?.toBase(),
    streamVariables = streamVariables,
    variantResolution = variantResolution
)

/**
 * Copies the same fields as the VOD mapper, one for one, but returns the
 * FullEventReplayPlayoutResponse type.
 */
private fun CommonPlayoutResponseData.mapFerPlayoutResponse(): FullEventReplayPlayoutResponse = FullEventReplayPlayoutResponse(
    session = session.toBase(),
    protection = protection?.toBase()!!,
    asset = asset?.toBase(),
    heartbeat = heartbeat?.toBase(),
    thirdPartyData = thirdPartyData?.toBase(),
    rating = rating,
    bookmark = bookmark?.toBase(),
    contentId = contentId,
    nielsenTrackingType = nielsenTrackingType?.toBase(),
    adInstructions = adInstructions?.toBase(),
    streamVariables = streamVariables,
    variantResolution = variantResolution
)

/**
 * The cast throws ClassCastException if a session whose asset type is Download is not a
 * DownloadSessionItem. Protection is required here as well.
 * The offline data comes from the download session item.
 */
private fun CommonPlayoutResponseData.mapDownloadResponse(sessionItem: SessionItem): DownloadResponse {
    return DownloadResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        contentId = contentId,
        serviceKey = serviceKey,
        // The common playout data carries no database record id.
        recordId = 0L,
        offlineData = (sessionItem as DownloadSessionItem).offlineMetaData,
        bookmark = bookmark?.toBase(),
        containsMandatoryPinEvents = containsMandatoryPinEvents,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        streamVariables = streamVariables,
        variantResolution = variantResolution,
    )
}

/**
 * Each branch smart-casts this, so the inner toBase() calls the more specific subtype overload
 * rather than recursing into this function.
 */
fun CommonPlayoutResponseData.Session.toBase(): OVP.Session = when (this) {
    is CommonPlayoutResponseData.Session.Original -> toBase()
    is CommonPlayoutResponseData.Session.SSAIModified -> toBase()
}

fun CommonPlayoutResponseData.Session.Original.toBase(): OVP.Session.Original =
    OVP.Session.Original(streamUrl, adsUrl)

/**
 * originalSession goes back through Session.toBase. A nested session is therefore mapped as
 * Original or SSAIModified at whatever depth it appears.
 */
fun CommonPlayoutResponseData.Session.SSAIModified.toBase(): OVP.Session.SSAIModified =
    OVP.Session.SSAIModified(streamUrl, adsUrl, originalSession.toBase(), resultCode)

/**
 * Endpoints are mapped in their original order through Cdn.toBase, so an empty list stays empty.
 * The source field format becomes capabilities.
 */
fun CommonPlayoutResponseData.Asset.toBase(): OVP.Asset {
    return OVP.Asset(
        endpoints = endpoints.map { it.toBase() },
        format = format.toBase()
    )
}

/**
 * transport, protection and container are passed through unchanged. Only the two codecs and the
 * colour space go through enum conversion.
 */
fun CommonPlayoutResponseData.Capabilities.toBase(): OVP.Capabilities = OVP.Capabilities(
    transport = transport,
    protection = protection,
    vCodec = vCodec.toBase(),
    aCodec = aCodec.toBase(),
    container = container,
    colorSpace = colorSpace.toBase()
)

fun CommonPlayoutResponseData.Cdn.toBase(): OVP.Cdn = OVP.Cdn(
    url = url,
    adsUrl = adsUrl,
    name = name,
    priority = priority,
    original = original
)

/**
 * Each analytics block is optional on its own. A missing comscore, conviva or freewheel entry
 * becomes null without affecting the other two.
 */
fun CommonPlayoutResponseData.ThirdParty.toBase(): OVP.ThirdParty = OVP.ThirdParty(
    comscore = comscore?.toBase(),
    conviva  = conviva?.toBase(),
    freewheel = freewheel?.toBase(),
)

fun CommonPlayoutResponseData.Bookmark.toBase(): OVP.Bookmark = OVP.Bookmark(
    positionMS = positionMS,
)

fun CommonPlayoutResponseData.Heartbeat.toBase(): OVP.Heartbeat = OVP.Heartbeat(
    url = url,
    frequency = frequency,
    allowedMissed = allowedMissed
)

/**
 * licenceAcquisitionUrl is renamed to host. The DRM type goes through CommonDrmType.toBase, so an
 * unrecognised type arrives as DrmType.None.
 */
fun CommonPlayoutResponseData.Protection.toBase(): OVP.Protection = OVP.Protection(
    type = type.toBase(),
    assetId = assetId,
    licenceToken = licenceToken,
    userId = userId,
    licenceAcquisitionUrl = licenceAcquisitionUrl,
    contentReference = contentReference,
    deviceId = deviceId
)

fun CommonPlayoutResponseData.ComscoreData.toBase(): OVP.ComscoreData = OVP.ComscoreData(
    userId = userId,
    contentId = contentId,
)

fun CommonPlayoutResponseData.ConvivaData.toBase(): OVP.ConvivaData = OVP.ConvivaData(userId)

fun CommonPlayoutResponseData.FreewheelData.toBase(): OVP.FreewheelData = OVP.FreewheelData(
    userId = userId,
    contentId = contentId,
    adCompatibilityEncodingProfile = adCompatibilityEncodingProfile,
    adCompatibilityLegacyVodSupport = adCompatibilityLegacyVodSupport,
)

/**
 * Unlike the other enum converters, this one has an else branch. Any CommonDrmType other than
 * Widevine, VGC or PlayReady, including values added later, compiles and maps to DrmType.None.
 */
fun CommonDrmType.toBase(): DrmType {
    return when (this) {
        CommonDrmType.Widevine -> DrmType.Widevine
        CommonDrmType.VGC -> DrmType.VGC
        CommonDrmType.PlayReady -> DrmType.PlayReady
        else -> DrmType.None
    }
}

/**
 * There is no else branch, so a new source codec value becomes a compile error here until it is
 * mapped. The same holds for the audio codec, colour space and Nielsen converters below.
 */
fun CommonPlayoutResponseData.VideoCodec.toBase(): OVP.VideoCodec {
    return when (this) {
        CommonPlayoutResponseData.VideoCodec.WMV -> OVP.VideoCodec.WMV
        CommonPlayoutResponseData.VideoCodec.H265 -> OVP.VideoCodec.H265
        CommonPlayoutResponseData.VideoCodec.H264 -> OVP.VideoCodec.H264
        CommonPlayoutResponseData.VideoCodec.AVCI -> OVP.VideoCodec.AVCI
        CommonPlayoutResponseData.VideoCodec.IMX50 -> OVP.VideoCodec.IMX50
        CommonPlayoutResponseData.VideoCodec.DVCPRO100 -> OVP.VideoCodec.DVCPRO100
        CommonPlayoutResponseData.VideoCodec.Unknown -> OVP.VideoCodec.Unknown
    }
}

fun CommonPlayoutResponseData.AudioCodec.toBase(): OVP.AudioCodec {
    return when (this) {
        CommonPlayoutResponseData.AudioCodec.EAC3 -> OVP.AudioCodec.EAC3
        CommonPlayoutResponseData.AudioCodec.AC3 -> OVP.AudioCodec.AC3
        CommonPlayoutResponseData.AudioCodec.Atmos -> OVP.AudioCodec.Atmos
        CommonPlayoutResponseData.AudioCodec.AAC -> OVP.AudioCodec.AAC
        CommonPlayoutResponseData.AudioCodec.WMA9 -> OVP.AudioCodec.WMA9
        CommonPlayoutResponseData.AudioCodec.DolbyE -> OVP.AudioCodec.DolbyE
        CommonPlayoutResponseData.AudioCodec.PCM -> OVP.AudioCodec.PCM
        CommonPlayoutResponseData.AudioCodec.Unknown -> OVP.AudioCodec.Unknown
    }
}

/**
 * Each colour space maps to the OVP value of the same name. Unknown stays Unknown and is not
 * treated as SDR.
 */
fun CommonPlayoutResponseData.ColorSpace.toBase(): OVP.ColorSpace {
    return when (this) {
        CommonPlayoutResponseData.ColorSpace.Unknown -> OVP.ColorSpace.Unknown
        CommonPlayoutResponseData.ColorSpace.SDR -> OVP.ColorSpace.SDR
        CommonPlayoutResponseData.ColorSpace.SLHDR1 -> OVP.ColorSpace.SLHDR1
        CommonPlayoutResponseData.ColorSpace.HLG -> OVP.ColorSpace.HLG
        CommonPlayoutResponseData.ColorSpace.DolbyVision -> OVP.ColorSpace.DolbyVision
        CommonPlayoutResponseData.ColorSpace.HDR10Plus -> OVP.ColorSpace.HDR10Plus
        CommonPlayoutResponseData.ColorSpace.HDR10 -> OVP.ColorSpace.HDR10
        CommonPlayoutResponseData.ColorSpace.DisplayHDR -> OVP.ColorSpace.DisplayHDR
        CommonPlayoutResponseData.ColorSpace.PQ -> OVP.ColorSpace.PQ
    }
}

/**
 * None maps to None, so a response that asks for no Nielsen tracking differs from a null tracking
 * type. The playout mappers turn a null tracking type into null.
 */
fun CommonPlayoutResponseData.NielsenTrackingType.toBase(): OVP.NielsenTrackingType {
    return when (this) {
        CommonPlayoutResponseData.NielsenTrackingType.None -> OVP.NielsenTrackingType.None
        CommonPlayoutResponseData.NielsenTrackingType.DCR -> OVP.NielsenTrackingType.DCR
        CommonPlayoutResponseData.NielsenTrackingType.DTVR -> OVP.NielsenTrackingType.DTVR
    }
}

fun CommonPlayoutResponseData.AdInstructions.toBase(): OVP.AdInstructions {
    // The arguments are positional: pre-roll first, then mid-roll. Swapping them would swap the
    // two DAI flags without any compile error.
    return OVP.AdInstructions(daiPreRollEnabled, daiMidRollEnabled)
}
