/*
 * Accepts playlists per type, possibly throwing, and returns the accumulated history text for a
 * type.
 */
package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType

interface FragmentUrlRewriter {
    @Throws(RollingDVRException::class)
    fun receivePlaylist(playlist: String, playlistType: PlaylistType?)
    fun getPlaylistHistory(playlistType: PlaylistType?): String
}
