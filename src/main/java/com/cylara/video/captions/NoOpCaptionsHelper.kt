/*
 * Helper for players without caption support: every hook does nothing, so only the preference, the
 * cast manager and view styling are affected.
 */
package com.cylara.video.captions

import android.widget.TextView

internal class NoOpCaptionsHelper(
    captionsUrl: String?,
    captionsView: TextView
) : CaptionsHelper(captionsUrl, captionsView) {
    override fun onDisableCaptions() {}

    override fun onEnableCaptions() {}

    override fun onPrepareCaptions() {}
}
