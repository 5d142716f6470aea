/*
 * Models the two kinds of video the app plays, on-demand clips and linear streams, as one sealed
 * type. Each variant carries per-provider analytics maps together with playback and metadata
 * fields.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoExperience
import com.cylara.analytics.VideoInitiate
import java.util.Date
import java.util.HashMap

/**
 * Being sealed, a `when` over VideoInfo can be exhaustive with only ShortForm and Linear branches
 * and no else.
 */
sealed class VideoInfo {
    /**
     * Several properties are var, so they can change after construction. Data-class equality and
     * hashCode include them, so such a change alters both.
     */
    data class ShortForm (
        val freewheelSection: String?,
        val playlistPosition : Int,
        val playlistGroup : String? = null,
        var initiate: VideoInitiate? = null,
        var continuousStreams: Int = 0,
        var experience: VideoExperience? = null,
        val adobeMap: Map<String, String>,
        val nielsen: HashMap<String, String>,
        val comscore: HashMap<String, String>,
        val mparticle: HashMap<String, String>,
        val id : String,
        val title: String?,
        val externalId: String?,
        val videoDuration: String?,
        val isLive : Boolean,
        val fileName: String?,
        val contentSrc: String?,
        val thumbnail: String?,
        val srtUrl: String?,
        val vttUrl: String?,
        val url: String?,
        val summary: String?,
        val targetingMap: Map<String, String>,
        var searchTerm: String? = null,
        val pubDate: Date?,
        val disableAds: Boolean? = null,
        val isGated : Boolean= false
    ) : VideoInfo()

    /**
     * Every property is val, so updating initiate, continuousStreams or searchTerm requires
     * copy(). isAuth is a nullable Boolean with three states.
     */
    data class Linear (
        val id: String?,
        val adobeMap: Map<String, String>,
        val nielsen: HashMap<String, String>,
        val comscore: HashMap<String, String>,
        val mparticle: HashMap<String, String>,
        val initiate: VideoInitiate? = null,
        val continuousStreams: Int = 0,
        val title: String?,
        val pubDate: Date?,
        val serviceKey: String?,
        val url: String?,
        val isAuth: Boolean?,
        val searchTerm: String? = null,
        val isGated: Boolean = false
    ) : VideoInfo()
}
