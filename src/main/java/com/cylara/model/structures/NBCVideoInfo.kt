/*
 * Flattens a Video into the values a player and its analytics need, reading each one once at
 * construction. Later reassignment of the Video's properties doesn't show here. Missing tracking
 * maps become empty maps. Only the four var fields can change afterwards.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoInitiate
import java.util.HashMap

class NBCVideoInfo(
        video: Video,
        val freewheelSection: String?,
        val playlistPosition: Int
) {
    val adobeMap: Map<String, String> = video.tracking?.adobe ?: mapOf()

    val nielsen: HashMap<String, String> = video.tracking?.nielsen ?: hashMapOf()

    val comscore: HashMap<String, String> = video.tracking?.comscore ?: hashMapOf()

    val mparticle: HashMap<String, String> = video.tracking?.mparticle ?: hashMapOf()

    val chartbeat: Map<String, String> = video.tracking?.chartbeat ?: mapOf()

    val title = video.headline

    val externalId = video.mpxID

    val videoDuration = video.duration

    /**
     * Captured once from duration, so a duration of "LIVE" gives true. Setting video.duration
     * later leaves this value unchanged.
     */
    val isLive = video.isLive

    val fileName = video.freeWheel?.fileName

    val externalAdvertiserId = video.freeWheel?.externalAdvertiserId

    val contentSrc = video.videoUrl

    val thumbnail = video.tease

    val srtUrl = video.captionLinks?.srt

    val vttUrl = video.captionLinks?.webvtt

    val targetingMap = video.freeWheel?.target ?: mapOf()

    val id = video.id ?: ""

    val url = video.url

    var searchTerm: String? = null

    var playlistGroup: String? = null

    var initiate: VideoInitiate? = null

    var continuousStreams = 0

    val summary = video.summary
}
