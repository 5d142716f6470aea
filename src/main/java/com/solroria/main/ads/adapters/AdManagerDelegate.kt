/*
 * Contract for an ad back end: one call fetches and parses a VMAP document from a URL, the other
 * turns ad cues plus playback and player details into an ad request string.
 */
package com.solroria.main.ads.adapters

import com.solroria.common.models.AdOptions
import com.solroria.main.ads.models.AdCue
import com.solroria.videoadvertising.vmap.models.Vmap

interface AdManagerDelegate {
    suspend fun parseVmapFromUrl(url: String): Vmap?

    fun getAdTagUriForAdCues(adCues: List<AdCue>,
                             isLive: Boolean,
                             isClip: Boolean,
                             contentDuration: Long,
                             playerWidth: Int,
                             playerHeight: Int,
                             options: AdOptions): String
}
