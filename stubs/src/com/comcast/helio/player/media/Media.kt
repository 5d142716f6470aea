/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): what to
 * play. Each kind of media gives the media3 MediaItem for its stream; the engine builds the media
 * source from it (DASH, SmoothStreaming and progressive are served; HLS needs media3-exoplayer-hls
 * at run time, which is not on the class path).
 */
package com.comcast.helio.player.media

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes

abstract class Media(val streamUrl: String, private val mimeType: String?) {
    open fun toMediaItem(): MediaItem =
        MediaItem.Builder().setUri(streamUrl).apply { mimeType?.let(::setMimeType) }.build()

    override fun toString(): String = "${javaClass.simpleName}($streamUrl)"

    companion object {
        internal const val DASH = MimeTypes.APPLICATION_MPD
        internal const val HLS = MimeTypes.APPLICATION_M3U8
        internal const val SS = MimeTypes.APPLICATION_SS
    }
}
