/*
 * Scalable video view adapted for silent, looping previews that fade in once prepared and fade out
 * to GONE when stopped. The playback calls check mMediaPlayer for null before delegating. The
 * previewStopped flag lets stop cancel a preview whose asynchronous prepare has not finished.
 */
package com.cylara.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import com.cylara.utils.safely
import com.yqritc.scalablevideoview.ScalableVideoView

class NBCScalableVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScalableVideoView(context, attrs, defStyleAttr) {

    var onReleaseListener: OnReleaseListener? = null

    override fun release() {
        // The listener runs before the superclass release, while the player still exists.
        onReleaseListener?.onRelease()
        super.release()
    }

    override fun isPlaying(): Boolean {
        return if (mMediaPlayer == null) {
            false
        } else {
            super.isPlaying()
        }
    }

    internal var uri: Uri? = null

    private var previewStopped = false

    fun playPreview(uri: Uri) {
        safely {
            // Already playing this preview, nothing to do
            if (isPlaying && this.uri == uri) return@safely

            this.uri = uri
            // Reset so that the prepare callback for this new preview is allowed to start
            // playback.
            previewStopped = false
            setDataSource(context, uri)
            isLooping = true
            setVolume(0f, 0f)
            invalidate()
            prepareAsync {
                // stop() may have run during preparation, and starting now would play a preview
                // that was already stopped.
                if (previewStopped) return@prepareAsync
                start()
                animate().cancel()
                visibility = View.VISIBLE
                animate().alpha(1f)
            }
        }
    }

    override fun stop() {
        previewStopped = true
        if (mMediaPlayer != null) {
            super.stop()
        }
        animate().cancel()
        // GONE is set only after the fade ends, so the view stays laid out while the animation
        // runs.
        animate().alpha(0f).withEndAction {
            visibility = View.GONE
        }
    }

    override fun pause() {
        if (mMediaPlayer != null) {
            super.pause()
        }
    }

    fun resume() {
        if (mMediaPlayer != null) {
            start()
        }
    }

    interface OnReleaseListener {
        fun onRelease()
    }
}
