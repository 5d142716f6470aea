package com.cylara.video

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.PlayerView

class NBCPlayerView : PlayerView {

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Pauses and releases whatever player is attached once the view leaves the window, so a
     * detached view never keeps decoding or holding the player.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.pause()
        player?.release()
    }

}
