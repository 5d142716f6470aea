package com.cylara.analytics

/**
 * The kind of player a video is watched in, where it is not the standard one.
 * @property value the text sent to analytics
 */
enum class VideoExperience(val value: String) {
    VERTICAL("Vertical")
}
