/*
 * Kind of playlist a video source serves, held in LeapConfigVideoSource.type.
 */
package com.solroria.androidadinsertion.model.leap

enum class PlaylistType {
    LIVE,
    VOD,
    FER
}
