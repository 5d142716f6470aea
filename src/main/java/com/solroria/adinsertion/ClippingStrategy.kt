/*
 * Ties each clipping strategy to the playlist type it applies to.
 */
package com.solroria.adinsertion

enum class ClippingStrategy(val playlistType: MediaPlaylistType) {
    FER(MediaPlaylistType.FER), VOD(MediaPlaylistType.VOD);
    companion object {
        /**
         * Scans values() in order; LIVE matches no strategy, so fromPlaylistType(LIVE) returns
         * null while VOD returns VOD.
         */
        fun fromPlaylistType(playlistType: MediaPlaylistType): ClippingStrategy? {
            for (strategy in values()) {
                if (strategy.playlistType == playlistType)
                    return strategy
            }
            return null
        }
    }
}
