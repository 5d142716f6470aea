package com.sky.core.player.sdk.thumbnails

/**
 * Arguments required for an instance of [ThumbnailManagerImpl]
 */
data class ThumbnailManagerImplArgs(
    val thumbnailConfiguration: ThumbnailConfiguration,
    val isDownload: Boolean,
)
