/*
 * Lists playlist types, and toString gives the lowercase names "live" and "vod".
 */
package com.solroria.common.models

enum class PlaylistType {
    LIVE,
    VOD;

    override fun toString(): String {
        return when (this) {
            LIVE -> "live"
            VOD -> "vod"
        }
    }
}
