/*
 * An EXT-X-KEY tag: its key format and URI (empty when the tag has none), quotes taken off.
 */
package com.solroria.hlsparserj.tags.media

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

class Key(tag: UnparsedTag?) : Tag(tag) {
    val method: String? = tag?.attribute("METHOD")
    val keyFormat: String? = tag?.attribute("KEYFORMAT")
    val uri: String = tag?.attribute("URI") ?: ""
}
