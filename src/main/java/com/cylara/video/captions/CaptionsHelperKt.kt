/*
 * Chooses the caption helper that matches the playback engine in use.
 */
@file:JvmName("CaptionsHelperKt")

package com.cylara.video.captions

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView

import com.devbrackets.android.exomedia.EMVideoView

/**
 * Returns an appropriate [CaptionsHelper] object for the given video playback framework
 */
internal fun captionsHelperFor(
    captionsUrl: String?, mediaPlayer: MediaPlayer?,
    videoView: View, captionsView: TextView
) = when {
    // Checked first, so an EMVideoView wins even when a MediaPlayer is also passed. Otherwise a
    // non-null MediaPlayer is used, and with neither the helper does nothing.
    videoView is EMVideoView -> ExoCaptionsHelper(videoView, captionsUrl, captionsView)
    mediaPlayer != null -> MediaPlayerCaptionsHelper(mediaPlayer, captionsUrl, captionsView)
    else -> NoOpCaptionsHelper(captionsUrl, captionsView)
}
