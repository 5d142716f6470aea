/*
 * Wraps a PlayerView so callers attach a player, a touch handler and display modes using the
 * shared enums.
 */
package com.solroria.adinsertion.exoplayer.widget

import android.view.MotionEvent
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode

/**
 * A [PlayerView] wrapper for ExoPlayer rendering.
 */
class ReExoPlayerView(private val playerView: PlayerView) {

    var player: SimpleExoPlayer? = null
        set(value) {
            // The view is bound before the field is stored, so both hold the same player, null
            // included.
            playerView.player = value
            field = value
        }

    fun setTouchListener(listener: (MotionEvent) -> Boolean) {
        playerView.setOnTouchListener { _, motionEvent -> listener(motionEvent) }
    }

    fun setVideoScalingMode(videoScalingMode: VideoScalingMode) {
        // Scaling is a player property, so this does nothing while no player is set and is not
        // reapplied when one is set later.
        player?.videoScalingMode = videoScalingMode.toExoPlayerScalingMode()
    }

    fun setVideoResizeMode(videoResizeMode: VideoResizeMode) {
        playerView.resizeMode = videoResizeMode.toExoPlayerResizeMode()
    }
}
