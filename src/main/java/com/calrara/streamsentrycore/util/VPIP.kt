/*
 * The video-platform integration provider this wrapper hands the core video SDK. The host app
 * already knows the stream it wants played (the ExternalMetadataObject set before each player is
 * built), so the playout data is made from that metadata: the media URL as the only CDN endpoint,
 * its format as the transport, and Widevine protection with a signed licence URL (DRMUtil) once
 * DRM keys are set, none otherwise. Bookmarks and heartbeats have no platform to go to and
 * complete at once; downloads are not offered by this integration and fail.
 */
package com.calrara.streamsentrycore.util

import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PreviewPlayoutResponse
import com.sky.core.player.sdk.common.ovp.SingleLiveEventPlayoutResponse
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities

class VPIP : OVPIntegrationProvider {

    /** The stream to play next; SSController and CoreVideoPlayer set it before each session. */
    var externalMetadataObject: ExternalMetadataObject? = null

    private fun streamUrl(): String? = externalMetadataObject?.playbackMetadata?.mediaUrl?.takeIf { it.isNotEmpty() }

    private fun session(url: String) = OVP.Session.Original(streamUrl = url)

    private fun asset(url: String, protection: OVP.Protection) = OVP.Asset(
        endpoints = listOf(OVP.Cdn(url = url, adsUrl = null, name = "default", priority = 0, original = true)),
        format = OVP.Capabilities(
            transport = when (externalMetadataObject?.playbackMetadata?.videoFormat) {
                StreamSentryShared.VideoFormat.HLS -> OVP.Transport.HLS.name
                StreamSentryShared.VideoFormat.MP4 -> OVP.Transport.MP4.name
                else -> OVP.Transport.DASH.name
            },
            protection = protection.type.name,
            vCodec = OVP.VideoCodec.H264,
            aCodec = OVP.AudioCodec.AAC,
            container = "",
            colorSpace = OVP.ColorSpace.SDR,
        ),
    )

    private fun protection(item: OvpSessionItem): OVP.Protection {
        val withDrm = DRMUtil.drmKey.isNotEmpty() && DRMUtil.encKey.isNotEmpty()
        return OVP.Protection(
            type = if (withDrm) DrmType.Widevine else DrmType.None,
            assetId = item.contentId,
            licenceToken = null,
            userId = null,
            licenceAcquisitionUrl = if (withDrm) DRMUtil.constructLicenseAcquisitionUrl() else null,
            contentReference = null,
            deviceId = DRMUtil.device,
        )
    }

    /** Answers with the playout made by [make], or an error when no stream URL was set. */
    private fun answer(item: OvpSessionItem, callback: Completable<Any>, make: (String, OVP.Protection) -> Any) {
        val url = streamUrl()
        if (url == null) {
            callback.onError(IllegalStateException("No media URL for ${item.contentId}"))
        } else {
            callback.onComplete(make(url, protection(item)))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun Completable<*>.any() = this as Completable<Any>

    override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) =
        answer(request, callback.any()) { url, protection ->
            LivePlayoutResponse(session = session(url), protection = protection, asset = asset(url, protection), contentId = request.contentId)
        }

    override fun getEventPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) =
        answer(item, callback.any()) { url, protection ->
            SingleLiveEventPlayoutResponse(session = session(url), protection = protection, asset = asset(url, protection), contentId = item.contentId)
        }

    override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) =
        answer(item, callback.any()) { url, protection ->
            VodPlayoutResponse(
                session = session(url), protection = protection, asset = asset(url, protection), contentId = item.contentId,
                bookmark = OVP.Bookmark(externalMetadataObject?.playbackMetadata?.resumeFromMs),
            )
        }

    override fun getPreviewPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, callback: Completable<*>, playerCapabilities: Capabilities?) =
        answer(item, callback.any()) { url, protection ->
            PreviewPlayoutResponse(session = session(url), asset = asset(url, protection), contentId = item.contentId)
        }

    override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata?, positionProvider: Function0<*>?, completable: Completable<*>) =
        completable.any().onComplete(Unit)

    override fun stopHeartbeat(item: OvpSessionItem) = Unit

    override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) =
        completable.any().onComplete(Unit)

    override fun cancelDownload(assetId: String, completable: Completable<*>) = noDownloads(completable)

    override fun confirmSingleDeleteDownload(assetId: String, completable: Completable<*>) = noDownloads(completable)

    override fun finaliseDownload(assetId: String, completable: Completable<*>) = noDownloads(completable)

    private fun noDownloads(completable: Completable<*>) =
        completable.onError(UnsupportedOperationException("Downloads are not offered by this video platform integration"))
}
