/*
 * Declares a check for whether playlist text is rolling DVR, and a rewrite of that text for a
 * playlist type.
 */
package com.solroria.adinsertion.components.ads.live

import com.solroria.adinsertion.components.rollingdvr.RollingDVRException
import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType

interface RollingDvrOperations {
    fun isRollingDvr(playlist: String): Boolean

    @Throws(RollingDVRException::class)
    fun updateDVRManifest(playlist: String, playlistType: PlaylistType): String

}
