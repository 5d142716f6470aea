/*
 * An #EXT-X-SCTE35 tag: the Base64 splice section in CUE, its ID, the segmentation TYPE (hex
 * with 0x, else decimal), DURATION and ELAPSED seconds.
 */
package com.solroria.hlsparserj.tags.media

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

class SCTE35(tag: UnparsedTag) : Tag(tag) {
    val cue: String? = tag.attribute("CUE")
    val id: String? = tag.attribute("ID")
    val type: Int? = tag.attribute("TYPE")?.let {
        if (it.startsWith("0x", ignoreCase = true)) it.substring(2).toIntOrNull(16) else it.toIntOrNull()
    }
    val duration: Float? = tag.attribute("DURATION")?.toFloatOrNull()
    val elapsed: Float? = tag.attribute("ELAPSED")?.toFloatOrNull()
}
