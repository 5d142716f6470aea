/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the ads
 * the SDK hands the engine for client-side insertion (the stand-in's engine inserts them:
 * AdInsertion).
 */
package com.comcast.helio.ads

/** One ad: its id, the stream to play, its duration (µs) and the ad tag it came from. */
data class Ad(
    val adId: String,
    val streamUrl: String,
    val durationUs: Long,
    val adTagUrl: String?,
)

/** An ad break at [timeOffset] (µs of main content), with its ads and the URL it was resolved from. */
data class AdBreak(
    val id: String,
    val ads: List<Ad>,
    val timeOffset: Long,
    val url: String?,
)
