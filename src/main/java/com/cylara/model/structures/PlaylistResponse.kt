/*
 * Holds a playlist's header text and its list of videos.
 */
package com.cylara.model.structures

class PlaylistResponse : ApiResponse() {
    val header: String? = null
    val videos: List<Video>? = null
}
