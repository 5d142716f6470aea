/*
 * Handles ExoPlayer errors by reporting a nonfatal tagged with the video's id and source and
 * showing a generic toast. Size and state changes are ignored.
 */
package com.cylara.video

import android.widget.Toast
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.listener.ExoPlayerListener
import com.cylara.injection.AppModule
import com.cylara.model.structures.NBCVideoInfo

open class NBCExoPlayerErrorListener(private val vidItem: NBCVideoInfo?, private val videoView: EMVideoView): ExoPlayerListener {

    private val crashManager = AppModule.crashManager
    private val context = AppModule.context

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}

    override fun onError(e: Exception) {
        // A null vidItem puts the text null into both fields instead of failing.
        crashManager.reportNonfatal(e, "Video info: ${vidItem?.id} ${vidItem?.contentSrc}")
        Toast.makeText(context, "Problem loading video.", Toast.LENGTH_LONG).show()
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {}

}
