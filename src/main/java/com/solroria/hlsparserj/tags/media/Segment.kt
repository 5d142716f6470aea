/*
 * One media segment of a media playlist: the tags read before its URI and what they say about it.
 */
package com.solroria.hlsparserj.tags.media

import com.solroria.hlsparserj.tags.Tag
import com.solroria.hlsparserj.tags.UnparsedTag

open class Segment(tag: UnparsedTag?) : Tag(tag) {
    /** The tags before the URI line, each as a Tag holding its line. */
    var tags: List<Tag> = emptyList()
        internal set
    var uri: String? = null
        internal set
    /** Seconds, from EXTINF. */
    var duration: Float? = null
        internal set
    /** Epoch milliseconds: from EXT-X-PROGRAM-DATE-TIME, else the previous segment's end. */
    var pdt: Long? = null
        internal set
    var discontinuity: Boolean = false
        internal set
    /** Seconds from the start of the playlist. */
    var startTime: Float? = null
        internal set
    var scte35: SCTE35? = null
        internal set
    var cue: Cue? = null
        internal set
    /** Seconds into the ad break, from the SCTE35 or CUE tag's ELAPSED. */
    var breakElapsed: Float? = null
        internal set
    /** The CAID attribute of the cue tags, or the value of an EXT-X-CAID tag. */
    var caid: String? = null
        internal set
}
