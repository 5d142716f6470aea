/*
 * Plays a muted video from videoUri in the bound NBCScalableVideoView, fading the view in once
 * preparation finishes and fading it out to GONE on stop. The stopped flag is shared between
 * playVideo's asynchronous prepare callback and stopVideo, so a stop that arrives before
 * preparation completes keeps playback from starting. The preview methods map onto play, pause,
 * resume and stop, and both unbinding and the view's release listener stop the video.
 */
package com.cylara.adapters.component

import android.content.Context
import android.net.Uri
import android.view.View

import com.cylara.utils.safely
import com.cylara.views.NBCScalableVideoView

class VideoComponent(
    val context: Context,
    val videoUri: Uri,
    val shouldLoop: Boolean,
    viewId: Int
) : Component<NBCScalableVideoView>(viewId, NBCScalableVideoView::class.java),
    VideoPreviewBinding {
    var view: NBCScalableVideoView? = null
    /**
     * Starts true, so stopVideo does nothing until playVideo has run.
     */
    var stopped = true
    private val currentlyPlaying: Boolean
        get() = view?.isPlaying ?: false

    override fun onBind(view: NBCScalableVideoView) {
        this.view = view

        view.onReleaseListener = object : NBCScalableVideoView.OnReleaseListener {
            override fun onRelease() {
                stopVideo()
            }
        }
    }

    override fun onUnbind(view: NBCScalableVideoView) {
        stopVideo()
        super.onUnbind(view)
    }


    /**
     * Returns early without a bound view or with an empty URI string, and skips a view that is
     * already playing, so repeated calls do not reset the data source.
     */
    fun playVideo() = safely {
        val uriString = videoUri.toString()
        val view = view ?: return@safely
        if (uriString.isNotEmpty()) {
            if (!view.isPlaying) {
                stopped = false
                view.setDataSource(context, videoUri)
                view.isLooping = shouldLoop
                view.invalidate()


                // Preparation is asynchronous, so stopped is checked again here before the view is
                // shown and started.
                view.prepareAsync {
                    if (!stopped) {
                        view.animate().cancel()
                        view.visibility = View.VISIBLE
                        view.animate().alpha(1f)
                        // Zero volume on both channels keeps the preview muted.
                        it.setVolume(0.0f, 0.0f)
                        it.start()
                    }
                }

            }
        }
    }

    fun stopVideo() = safely {
        val view = view ?: return@safely
        // Acts only once per play, because it sets stopped before stopping and fading.
        if (!stopped) {
            stopped = true
            if (view.isPlaying) view.stop()

            // Cancelling first drops any fade-in still running, so the fade-out and its GONE end
            // action are not undone.
            view.animate().cancel()
            view.animate().alpha(0f).withEndAction {
                view.visibility = View.GONE
            }
        }
    }

    private fun pauseVideo() = safely {
        view?.pause()
    }

    private fun resumeVideo() = safely {
        view?.start()
    }

    override fun isPlaying() = currentlyPlaying
    /**
     * Returns true whenever a URI and a view are present, even though playback starts later, after
     * asynchronous preparation.
     */
    override fun playPreviewIfPossible(): Boolean {
        playVideo()
        val videoUrl = videoUri.toString()
        return videoUrl.isNotEmpty()
                && view != null
    }

    override fun pausePreview() {
        pauseVideo()
    }

    override fun resumePreview() {
        resumeVideo()
    }

    override fun stopPreview() {
        stopVideo()
    }
}
