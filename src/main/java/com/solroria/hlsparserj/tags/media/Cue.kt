/*
 * An #EXT-X-CUE tag (TYPE such as SpliceOut/SpliceIn, ID, DURATION and ELAPSED seconds).
 */
package com.solroria.hlsparserj.tags.media

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

class Cue(tag: UnparsedTag) : Tag(tag) {
    val type: String? = tag.attribute("TYPE")
    val id: String? = tag.attribute("ID")
    val duration: Float? = tag.attribute("DURATION")?.toFloatOrNull()
    val elapsed: Float? = tag.attribute("ELAPSED")?.toFloatOrNull()
}
