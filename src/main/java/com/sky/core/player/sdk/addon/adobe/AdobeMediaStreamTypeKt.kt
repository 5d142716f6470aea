/*
 * Maps the player's analytics stream types onto Adobe media stream types and decides which Adobe
 * types count as live.
 */
@file:JvmName("AdobeMediaStreamTypeKt")

package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.data.AnalyticsStreamType

/**
 * Returns the Adobe Media Stream Type for a given analytics stream type.
 */
internal fun AnalyticsStreamType.toAdobeMediaStreamType() = when (this){
    // With no else branch the when must cover every AnalyticsStreamType value, so adding one needs
    // a mapping here.
    AnalyticsStreamType.Vod -> AdobeMediaStreamType.Vod
    AnalyticsStreamType.Live -> AdobeMediaStreamType.Live
    AnalyticsStreamType.Linear -> AdobeMediaStreamType.Linear
    AnalyticsStreamType.ExclusiveChannel -> AdobeMediaStreamType.ExclusiveChannel
    AnalyticsStreamType.FullEpisodePlayer -> AdobeMediaStreamType.FullEpisodePlayer
    AnalyticsStreamType.Movie -> AdobeMediaStreamType.Movie
    AnalyticsStreamType.ShortForm -> AdobeMediaStreamType.ShortForm
    // Preview is the one type whose name changes: it is reported to Adobe as Trailer.
    AnalyticsStreamType.Preview -> AdobeMediaStreamType.Trailer
    AnalyticsStreamType.FullEventReplay -> AdobeMediaStreamType.FullEventReplay
}

/**
 * Returns whether an Adobe Media Stream Type is Live.
 */
fun AdobeMediaStreamType.isLive() = this == AdobeMediaStreamType.Live ||
        this == AdobeMediaStreamType.Linear ||
        this == AdobeMediaStreamType.ExclusiveChannel
