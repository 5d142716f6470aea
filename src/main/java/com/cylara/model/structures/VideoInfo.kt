/*
 * Models the two kinds of video the app plays, on-demand clips and linear streams, as one sealed
 * type. Each variant carries per-provider analytics maps together with playback and metadata
 * fields.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoExperience
import com.cylara.analytics.VideoInitiate
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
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

private const val TELEMUNDO_WMK_PREFIX = "TELE_WMK_"
/**
 * Matches a whole string of one or more digits, such as "4821", but not "clip_4821" or a blank
 * string.
 */
private val NUMERIC_FREEWHEEL_ASSET_ID = Regex("^\\d+$")

/** Maps this [Video] to a [VideoInfo.ShortForm]. */
fun Video.toShortForm(
    fwSection: String?,
    position: Int,
    experience: VideoExperience?,
): VideoInfo.ShortForm {
    val adobe = tracking?.adobe ?: emptyMap()
    val nielsen = tracking?.nielsen ?: HashMap()
    val comscore = tracking?.comscore ?: HashMap()
    val mparticle = tracking?.mparticle ?: HashMap()
    val headline = headline
    val videoId = mpxID
    val trackingDuration = duration
    val live = isLive

    val customId = freeWheel?.videoAssetCustomId()
    val videoUrl = videoUrl
    val tease = tease
    val srt = captionLinks?.srt
    val webvtt = captionLinks?.webvtt
    val target = freeWheel?.target ?: emptyMap()
    val published = published
    val assetId = id.orEmpty()
    val urlInStory = url
    val mediawiseContentId = summary
    val disableAds = disableAds
    // A null isGated counts as not gated.
    val isGated = isGated == true

    return VideoInfo.ShortForm(
        freewheelSection = fwSection,
        playlistPosition = position,
        experience = experience,
        adobeMap = adobe,
        nielsen = nielsen,
        comscore = comscore,
        mparticle = mparticle,
        id = assetId,
        title = headline,
        externalId = videoId,
        videoDuration = trackingDuration,
        isLive = live,
        fileName = customId,
        contentSrc = videoUrl,
        thumbnail = tease,
        srtUrl = srt,
        vttUrl = webvtt,
        url = urlInStory,
        summary = mediawiseContentId,
        targetingMap = target,
        pubDate = published,
        disableAds = disableAds,
        isGated = isGated,
    )
}

/** Telemundo default: `TELE_WMK_<asset id>` when only a numeric asset id is available. */
private fun Video.Freewheel.videoAssetCustomId(): String? {
    // A non-blank external advertiser id wins and returns at once; a null or blank one falls
    // through to the file name.
    externalAdvertiserId?.takeIf { it.isNotBlank() }?.let { return it }

    val assetId = fileName?.takeIf { it.isNotBlank() } ?: return null
    // For example, "4821" becomes "TELE_WMK_4821", while "clip_4821" is returned unchanged.
    return if (NUMERIC_FREEWHEEL_ASSET_ID.matches(assetId)) {
        "$TELEMUNDO_WMK_PREFIX$assetId"
    } else {
        assetId
    }
}

private val shortFormMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/**
 * The [NBCVideoInfo] the players and analytics take, for this short form: the video it was made
 * from is rebuilt through its JSON names.
 */
fun VideoInfo.ShortForm.toNBCVideoInfo(): NBCVideoInfo {
    val video = shortFormMapper.convertValue(
        mapOf(
            "type" to "video",
            "id" to id,
            "url" to url,
            "headline" to title,
            "summary" to summary,
            "tease" to thumbnail,
            "duration" to videoDuration,
            "mpxID" to externalId,
            "videoUrl" to contentSrc,
            "captionLinks" to mapOf("srt" to srtUrl, "webvtt" to vttUrl),
            "freeWheel" to mapOf("fileName" to fileName, "target" to targetingMap),
            "tracking" to mapOf("adobe" to adobeMap, "nielsen" to nielsen, "comscore" to comscore, "mparticle" to mparticle),
        ),
        Video::class.java
    )
    return NBCVideoInfo(video, freewheelSection, playlistPosition).also {
        it.initiate = initiate
        it.continuousStreams = continuousStreams
        it.searchTerm = searchTerm
        it.playlistGroup = playlistGroup
    }
}
