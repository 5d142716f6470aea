package com.sky.core.player.sdk

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A video-platform provider that answers nothing: tests override only the requests they serve. */
open class TestOvpIntegrationProvider : OVPIntegrationProvider {
    override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getEventPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getPreviewPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata?, positionProvider: Function0<*>, completable: Completable<*>) {}
    override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) {}
    override fun stopHeartbeat(item: OvpSessionItem) {}
    override fun cancelDownload(assetId: String, completable: Completable<*>) {}
    override fun confirmSingleDeleteDownload(assetId: String, completable: Completable<*>) {}
    override fun finaliseDownload(assetId: String, completable: Completable<*>) {}
}

/** [pcmBytes] of silence (8 kHz mono 16-bit PCM) in a WAV file, served as progressive media. */
fun silentWav(pcmBytes: Int): ByteArray = ByteBuffer.allocate(44 + pcmBytes).order(ByteOrder.LITTLE_ENDIAN)
    .put("RIFF".toByteArray()).putInt(36 + pcmBytes).put("WAVEfmt ".toByteArray()).putInt(16)
    .putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
    .put("data".toByteArray()).putInt(pcmBytes).put(ByteArray(pcmBytes)).array()

/** A VOD playout of progressive [container] media at [url], from one CDN, without DRM. */
fun progressiveVodPlayout(url: String, container: String) = VodPlayoutResponse(
    session = OVP.Session.Original(url),
    protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
    asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("MP4", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.PCM, container, OVP.ColorSpace.SDR)),
    bookmark = null,
)
