/*
 * A media playlist: its segments in order and its EXT-X-MEDIA-SEQUENCE.
 */
package com.solroria.hlsparserj

import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.tags.media.ExtInf

/**
 * From PlaylistFactory, segments holds one ExtInf per URI line that follows an EXTINF, in file
 * order.
 */
class MediaPlaylist(tags: List<UnparsedTag>, val segments: List<ExtInf?>) : Playlist(tags) {
    override val isMasterPlaylist: Boolean get() = false

    /**
     * Read once from the first EXT-X-MEDIA-SEQUENCE tag, so ":1045" gives 1045; it is null when
     * the tag is absent or its value is not an integer.
     */
    val mediaSequence: MediaSequence? =
        tags.firstOrNull { it.tagName == "EXT-X-MEDIA-SEQUENCE" }?.value?.trim()?.toIntOrNull()?.let { MediaSequence(it) }

    class MediaSequence(val sequenceNumber: Int)
}
