package com.sky.core.player.sdk.shared.model

/**
 * Data object type with variant-resolver [WindowDuration] plus [StreamingProvider].
 */
data class StreamVariantInfo(
    val streamingProvider: StreamingProvider,
    val windowDuration: WindowDuration,
    val maxDurationVariantUrl: String?
)
