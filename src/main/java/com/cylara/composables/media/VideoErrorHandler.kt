/*
 * Reacts to a playback error on a vertical clip by logging the clip's id, source and error code,
 * and then calling the latest error callback. The clip, the selection and the callback are read
 * from State when the error arrives.
 */
package com.cylara.composables.media

import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo

internal class VideoErrorHandler(
    private val latestVideoInfo: State<VideoInfo.ShortForm>,
    private val latestIsVideoSelected: State<Boolean>,
    private val latestOnVideoError: State<() -> Unit>,
) : (PlaybackException) -> Unit {
    override fun invoke(error: PlaybackException) {
        val info = latestVideoInfo.value
        // Errors from clips that are not selected are dropped with no log and no callback.
        if (!latestIsVideoSelected.value) return
        NBCLog.e(
            "VERTICAL_VIDEO",
            "VERTICAL_VIDEO_PLAYBACK_ERROR stage=playback videoId=${info.id}, mpxId=${info.externalId}, title=${info.title}, contentSrc=${info.contentSrc}, errorCode=${error.errorCodeName}",
            error,
        )
        latestOnVideoError.value.invoke()
    }
}
