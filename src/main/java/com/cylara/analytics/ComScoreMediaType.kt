package com.cylara.analytics

/**
 * What a Comscore streaming clip is.
 * @property value the media type sent with the clip
 */
enum class ComScoreMediaType(val value: String) {
    AD("ad"),
    VIDEO("video")
}
