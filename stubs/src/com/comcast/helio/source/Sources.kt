/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the kinds
 * of stream source, by the short type names the SDK uses ("dash", "hls", "ss").
 */
package com.comcast.helio.source

import androidx.media3.common.MimeTypes

object Sources {
    /** The MIME type of a stream of [type]; null for a type it does not know. */
    fun toMimeType(type: String?): String? = when (type) {
        "dash" -> MimeTypes.APPLICATION_MPD
        "hls" -> MimeTypes.APPLICATION_M3U8
        "ss" -> MimeTypes.APPLICATION_SS
        else -> null
    }
}
