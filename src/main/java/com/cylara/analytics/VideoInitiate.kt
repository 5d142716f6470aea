package com.cylara.analytics

/**
 * How a video started, reported with the video's analytics.
 * @property value the text sent to analytics
 */
enum class VideoInitiate(val value: String) {
    AUTO("Auto"),
    MANUAL("Manual"),
    CONTINUOUS("Continuous")
}
