package com.sky.core.player.sdk.thumbnails

import com.comcast.helio.subscription.ThumbnailDataEvent

/**
 * Public interface definition for the thumbnails feature.
 */
interface ThumbnailManager {
    /**
     * Retrieves the list of thumbnail data.
     */
    fun getThumbnailData(): List<*>

    /**
     * Downloads and caches thumbnails ahead of time for the given duration.
     */
    suspend fun warmCache(durationMs: Long)

    /**
     * Destroy the thumbnails manager, freeing up resources.
     */
    fun destroy()

    /**
     * Handles new thumbnail data propagated from the player.
     */
    fun onNewThumbnailData(thumbnailDataEvent: ThumbnailDataEvent)
}
