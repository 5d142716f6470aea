package com.sky.core.player.addon.common.videoAdsConfiguration

import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * Session data used for the video ads configuration.
 * @param adCompatibilityEncodingProfile - String, the ad compatibility encoding profile, if known
 * @param adServerContentId - String, the content id known to the ad server, if known
 * @param cdnName - String, The name of the CDN delivering the content
 * @param playerDimensions - Pair of player width and height
 * @param playbackType the playback type
 */
data class SessionData(
    val adCompatibilityEncodingProfile: String?,
    val adServerContentId: String?,
    val cdnName: String,
    val playerDimensions: Pair<Int, Int>,
    val playbackType: CommonPlaybackType
)
