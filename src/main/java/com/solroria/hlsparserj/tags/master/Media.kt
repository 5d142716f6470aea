/*
 * An EXT-X-MEDIA rendition of a master playlist; uri is its URI attribute without quotes (empty when there
 * is none).
 */
package com.solroria.hlsparserj.tags.master

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

class Media(tag: UnparsedTag) : Tag(tag) {
    val uri: String get() = tag?.attribute("URI") ?: ""
    val type: String? get() = tag?.attribute("TYPE")
    val groupId: String? get() = tag?.attribute("GROUP-ID")
}
