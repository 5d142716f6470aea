package com.sky.core.player.sdk.data

/** The CDN metalist document (parsed with Gson): timeline events and global configuration. */
data class CdnMetalistResponse(
    val timelineEvents: List<TimelineEvent> = emptyList(),
    val globalConfigs: GlobalConfigs = GlobalConfigs(),
) {
    /** [capInstructions]: the maximum bitrate to play from each CDN, by CDN name. */
    data class GlobalConfigs(val capInstructions: Map<String, Long> = emptyMap())
}

/** A live action on the timeline; times in epoch seconds for live streams, else stream seconds. */
data class TimelineEvent(
    val id: String? = null,
    val startTimeSeconds: Long? = null,
    val endTimeSeconds: Long? = null,
    val persistent: Boolean? = null,
    val data: Any? = null,
)
