/*
 * Stores a playlist type per stream URL. Lookup tries the exact key first, then the first stored
 * key the URL contains case-insensitively, in insertion order.
 */
package com.solroria.adinsertion.components.ads.live

import com.solroria.adinsertion.exoplayer.util.filewriter.PlaylistType

internal class DemuxedStreamTypeMap {
    private val typeMap = mutableMapOf<String, PlaylistType>()

    fun acceptStreamType(streamUrl: String, type: PlaylistType){
        typeMap[streamUrl] = type
    }

    fun typeForUrl(streamUrl: String): PlaylistType? {
        return typeMap.get(streamUrl) ?: substringTypeForUrl(streamUrl)
    }

    private fun substringTypeForUrl(streamUrl: String): PlaylistType? {
        return typeMap.keys.firstOrNull { streamUrl.lowercase().contains(it.lowercase()) }?.let { typeMap[it] }
    }
}
