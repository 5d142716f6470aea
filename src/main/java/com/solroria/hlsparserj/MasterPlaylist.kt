/*
 * A master playlist: its variant streams (EXT-X-STREAM-INF, uri is the line after the tag) and
 * alternate renditions (EXT-X-MEDIA).
 */
package com.solroria.hlsparserj

import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.tags.master.Media

open class MasterPlaylist(tags: List<UnparsedTag>) : Playlist(tags) {
    override val isMasterPlaylist: Boolean get() = true

    val variantStreams: List<UnparsedTag>? get() = tags.filter { it.tagName == "EXT-X-STREAM-INF" }

    val alternateRenditions: List<Media>? get() = tags.filter { it.tagName == "EXT-X-MEDIA" }.map { Media(it) }
}
