package com.sky.core.player.sdk

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.util.Capabilities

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
