/*
 * Holds the settings needed to start playback. Everything is required except videoInitiate and
 * videoScreen, and endCardTime stays private.
 */
package com.calrara.streamsentrycore.model

import com.calrara.streamsentrycore.shared.StreamSentryShared

class PlaybackMetadata(
    val resumeFromMs:Long,
    val mediaUrl:String,
    val videoFormat: StreamSentryShared.VideoFormat,
    val mutedAutoPlay:Boolean,
    val videoInitiate:String?,
    val videoScreen:String?,

    private val endCardTime: Long,
) {
}
