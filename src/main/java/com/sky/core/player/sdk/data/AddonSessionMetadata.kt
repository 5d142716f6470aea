/*
 * Builds the session metadata the addons receive (addon.common.session.SessionMetadata) from the
 * precursor's prefetch stage, remote-configuration details, audio codec, tracking id and the
 * asset's video-initiate value.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.addon.common.session.RemoteConfigData
import com.sky.core.player.addon.common.session.SessionMetadata

object AddonSessionMetadata {
    fun toSessionMetadata(
        prefetchStage: PrefetchStage,
        remoteConfigData: RemoteConfigData,
        audioCodec: String?,
        trackingId: String?,
        videoInitiate: String?
    ): SessionMetadata = SessionMetadata(prefetchStage, remoteConfigData, audioCodec, trackingId, videoInitiate)
}
