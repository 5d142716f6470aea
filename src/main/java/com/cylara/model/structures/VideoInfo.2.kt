/*
 * Converts a Video into a VideoInfo.ShortForm for playback and analytics. It copies the video's
 * tracking maps, caption links, FreeWheel targeting and story metadata, and adds the caller's
 * fwSection, position and experience. Missing tracking and target maps become empty maps, so the
 * result never holds null for them. The FreeWheel custom id comes from videoAssetCustomId below.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoExperience

import java.util.HashMap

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
        fwSection = fwSection,
        position = position,
        experience = experience,
        adobe = adobe,
        nielsen = nielsen,
        comscore = comscore,
        mparticle = mparticle,
        id = assetId,
        headline = headline,
        mpxID = videoId,
        trackingDuration = trackingDuration,
        isLive = live,
        freeWheelCustomId = customId,
        videoUrl = videoUrl,
        tease = tease,
        srt = srt,
        webvtt = webvtt,
        url = urlInStory,
        summary = mediawiseContentId,
        target = target,
        published = published,
        disableAds = disableAds,
        isGated = isGated,
    )
}

/** Telemundo default: `TELE_WMK_<asset id>` when only a numeric asset id is available. */
private fun Freewheel.videoAssetCustomId(): String? {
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
