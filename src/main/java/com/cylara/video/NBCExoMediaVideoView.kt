/*
 * Extends EMVideoView so the screen is kept on while playing and released on pause, stop or
 * completion. It also remembers the last source so reloadVideo can restart it. The completion
 * listener installed in the constructor clears the screen flag before forwarding to the listener
 * callers set, because setOnCompletionListener only stores that listener.
 */
package com.cylara.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.builder.RenderBuilder

class NBCExoMediaVideoView: EMVideoView {

    private var externalListener: MediaPlayer.OnCompletionListener? = null
    private var renderBuilder: RenderBuilder? = null
    private var captionsUri: String? = null

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The library's own completion listener is replaced; external listeners are kept separately
        super.setOnCompletionListener { player: MediaPlayer ->
            // notify player
            notifyVideoEnd()
            // notify external listener
            externalListener?.onCompletion(player)
        }
    }

    override fun start() {
        super.start()
        keepScreenOn(context)
    }

    override fun pause() {
        super.pause()
        clearScreenOn(context)
    }

    override fun stopPlayback() {
        super.stopPlayback()
        clearScreenOn(context)
    }

    override fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        this.externalListener = listener
    }

    private fun notifyVideoEnd() {
        clearScreenOn(context)
    }

    override fun setVideoURI(uri: Uri?, renderBuilder: RenderBuilder?, captionsUrl: String?) {
        // Stored so reloadVideo can pass the same render builder and captions again.
        this.renderBuilder = renderBuilder
        this.captionsUri = captionsUrl
        super.setVideoURI(uri, renderBuilder, captionsUrl)
    }

    fun reloadVideo() {
        // Reuses the base view's videoUri with the saved builder and captions, and goes through
        // the override so they are stored again.
        setVideoURI(videoUri, renderBuilder, captionsUri)
    }
}
