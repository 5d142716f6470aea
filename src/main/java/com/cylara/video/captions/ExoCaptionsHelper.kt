/*
 * Routes captions through EMVideoView's own caption support: no file is downloaded, enabling
 * attaches a listener that shows the current cues, and disabling detaches it.
 */
package com.cylara.video.captions

import android.widget.TextView

import com.devbrackets.android.exomedia.EMVideoView

internal class ExoCaptionsHelper(
    private val videoView: EMVideoView,
    captionsUrl: String?, captionsView: TextView
) : CaptionsHelper(captionsUrl, captionsView) {

    override fun onDisableCaptions() {
        videoView.setCaptionsEnabled(false)
        videoView.setCaptionsListener(null)
    }

    override fun onEnableCaptions() {
        captionsAvailable = true
        videoView.setCaptionsEnabled(true)
        videoView.setCaptionsListener {
            // Cue texts are joined one per line, so cues A and B show on two lines.
            captionsView.populateCaption(it.joinToString("\n", transform = { it.text }))
        }
    }

    override fun onPrepareCaptions() {}
}
