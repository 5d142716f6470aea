/*
 * The kind of stream reported to Adobe media tracking; value is the stream type the media object
 * carries (see toAdobeMediaStreamType in AdobeMediaStreamTypeKt.kt).
 */
package com.sky.core.player.sdk.addon.adobe

enum class AdobeMediaStreamType(val value: String) {
    Vod("vod"),
    Live("live"),
    Linear("linear"),
    ExclusiveChannel("exclusivechannel"),
    FullEpisodePlayer("fullepisodeplayer"),
    Movie("movie"),
    ShortForm("shortform"),
    Trailer("trailer"),
    FullEventReplay("fulleventreplay"),
}
