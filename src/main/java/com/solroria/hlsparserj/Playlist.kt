/*
 * A parsed HLS playlist: its tag lines in order. Written back as those lines, one per line.
 */
package com.solroria.hlsparserj

import com.solroria.hlsparserj.tags.UnparsedTag

abstract class Playlist(val tags: List<UnparsedTag>) {
    abstract val isMasterPlaylist: Boolean

    override fun toString(): String = tags.joinToString("\n", postfix = "\n")
}

/** The playlist syntax versions the factory reads. */
enum class PlaylistVersion { TWELVE }
