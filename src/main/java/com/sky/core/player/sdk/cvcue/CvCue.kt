package com.sky.core.player.sdk.cvcue

/**
 * A cue on the stream timeline that the client (or a live-actions timeline) registers; its
 * trigger fires when the playhead enters [startTime] and again when it leaves at [endTime]
 * (both in seconds of stream time). A cue that starts shortly before the playhead is still
 * registered when its start plus [timeTolerance] (seconds) reaches the playhead.
 */
data class CvCue(
    val id: String,
    val type: CvCueType,
    val startTime: Long,
    val endTime: Long,
    val data: Any? = null,
    val persistent: Boolean = false,
    val timeTolerance: Long = 0L,
)
