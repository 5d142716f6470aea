/*
 * A master playlist: its variant streams (EXT-X-STREAM-INF) and
 * alternate renditions (EXT-X-MEDIA).
 */
package com.solroria.hlsparserj

import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.tags.master.Media
import com.solroria.hlsparserj.tags.master.StreamInf

/**
 * PlaylistFactory builds this whenever any EXT-X-STREAM-INF tag is present.
 */
open class MasterPlaylist(tags: List<UnparsedTag>) : Playlist(tags) {
    override val isMasterPlaylist: Boolean get() = true

    /**
     * Recomputed on each read: matching tags are wrapped in new StreamInf objects in file order,
     * giving an empty list, never null, when there are none.
     */
    val variantStreams: List<StreamInf>? get() = tags.filter { it.tagName == "EXT-X-STREAM-INF" }.map { StreamInf(it) }

    /**
     * Works the same way for EXT-X-MEDIA tags, as Media.
     */
    val alternateRenditions: List<Media>? get() = tags.filter { it.tagName == "EXT-X-MEDIA" }.map { Media(it) }
}
