package com.sky.core.player.addon.common.session

/**
 * Data class which contains additional session information.
 *
 * @property prefetchStage The prefetch stage object which allows the stages to be updated
 */
public data class SessionMetadata(
    val prefetchStage: PrefetchStage,
    val remoteConfigData: RemoteConfigData,
    val audioCodec: String?,
    val trackingId: String?,
    val videoInitiate: String?
)
