/*
 * Supplies rolling DVR operations by delegating: detection uses the HlsUtils media-sequence check,
 * and manifest updates go through the injected FragmentUrlRewriter.
 */
package com.solroria.adinsertion.components.rollingdvr

import com.solroria.adinsertion.components.ads.live.RollingDvrOperations
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType
import com.solroria.androidadinsertion.util.HlsUtils

class RetainingRollingDvrOperations(
    private val fragmentUrlRewriter: FragmentUrlRewriter,
) : RollingDvrOperations {

    override fun isRollingDvr(playlist: String): Boolean {
        return HlsUtils.checkMediaSequence(playlist)
    }

    @Throws(RollingDVRException::class)
    override fun updateDVRManifest(playlist: String, playlistType: PlaylistType?): String {
        // Receiving first means the returned history already includes this playlist, and an
        // exception here skips the read.
        fragmentUrlRewriter.receivePlaylist(playlist, playlistType)
        return fragmentUrlRewriter.getPlaylistHistory(playlistType)
    }

}
