/*
 * Contract for noticing when a playlist's map tag changes and reading back the last one per type.
 */
package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType

interface MapTagUriChangeDetector {
    fun mapTagUriHasChanged(playlist: String, playlistType: PlaylistType?): Boolean
    fun getMapTagUri(playlistType: PlaylistType?): String
}
