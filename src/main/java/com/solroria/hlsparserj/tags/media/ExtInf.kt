/*
 * A segment as introduced by its #EXTINF tag.
 */
package com.solroria.hlsparserj.tags.media

import com.solroria.hlsparserj.tags.UnparsedTag

class ExtInf(tag: UnparsedTag?) : Segment(tag)
