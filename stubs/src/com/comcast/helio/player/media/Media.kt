/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): what to
 * play. Each kind of media gives the media3 MediaItem for its stream; the engine builds the media
 * source from it (DASH, SmoothStreaming and progressive are served; HLS needs media3-exoplayer-hls
 * at run time, which is not on the class path).
 */
package com.comcast.helio.player.media

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.datasource.DataSource

abstract class Media(val streamUrl: String, private val mimeType: String?) {
    /** Where the media's data is read from; null for the network. */
    open val dataSourceFactory: DataSource.Factory? get() = null

    /** The downloaded streams to play; empty for all. */
    open val streamKeys: List<StreamKey> get() = emptyList()

    open fun toMediaItem(): MediaItem =
        MediaItem.Builder().setUri(streamUrl).setStreamKeys(streamKeys).apply { mimeType?.let(::setMimeType) }.build()

    override fun toString(): String = "${javaClass.simpleName}($streamUrl)"

    companion object {
        internal const val DASH = MimeTypes.APPLICATION_MPD
        internal const val HLS = MimeTypes.APPLICATION_M3U8
        internal const val SS = MimeTypes.APPLICATION_SS
    }
}

/** Media read through a cache: prefetched ([removedSegments] left out of the cache) or downloaded ([offlineStreamKeysToPlay]). */
abstract class CacheMedia(
    streamUrl: String,
    mimeType: String,
    val playerComponentFactory: com.comcast.helio.api.player.PlayerComponentFactory,
    override val dataSourceFactory: DataSource.Factory,
    override val streamKeys: List<StreamKey> = emptyList(),
    val removedSegments: List<Any> = emptyList(),
) : Media(streamUrl, mimeType)
