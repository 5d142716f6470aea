/*
 * An EXT-X-STREAM-INF variant stream of a master playlist; uri is the line after the tag (empty
 * when there is none).
 */
package com.solroria.hlsparserj.tags.master

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

class StreamInf(tag: UnparsedTag) : Tag(tag) {
    val uri: String get() = tag?.uri ?: ""
}
