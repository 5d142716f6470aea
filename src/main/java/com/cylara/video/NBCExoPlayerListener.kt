/*
 * Bridges media3 player callbacks to optional lambdas and keeps an attached view's keepScreenOn
 * flag in step with playback. Callers attach the player, view and lambdas through the setters.
 * onCues and onPlayerError forward straight to their lambdas, while onPlaybackStateChanged records
 * the new state, sets the screen flag, then fires the idle, buffering, ready or ended lambda.
 * onPlayWhenReadyChanged reads that recorded state, so play and pause only move the flag while
 * ready. release drops every reference so the listener holds nothing once playback is torn down.
 */
package com.cylara.video

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup

class NBCExoPlayerListener : Player.Listener {

    private var player: NBCExoPlayer? = null
    private var view: View? = null
    /**
     * Last state seen by onPlaybackStateChanged; it starts idle, so a play/pause change before any
     * state callback leaves the screen flag untouched.
     */
    private var playbackState: Int = Player.STATE_IDLE

    private var captionsListener: ((CueGroup) -> Unit)? = null
    private var errorListener: ((PlaybackException) -> Unit)? = null
    private var idleListener: (() -> Unit)? = null
    private var bufferingListener: (() -> Unit)? = null
    private var readyListener: (() -> Unit)? = null
    private var endedListener: (() -> Unit)? = null

    fun setPlayer(player: NBCExoPlayer?) {
        this.player = player
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun setCaptionsListener(listener: ((cueGroup: CueGroup) -> Unit)?) {
        captionsListener = listener
    }

    fun setErrorListener(listener: ((error: PlaybackException) -> Unit)?) {
        errorListener = listener
    }

    fun setIdleListener(listener: (() -> Unit)?) {
        idleListener = listener
    }

    fun setBufferingListener(listener: (() -> Unit)?) {
        bufferingListener = listener
    }

    fun setReadyListener(listener: (() -> Unit)?) {
        readyListener = listener
    }

    fun setEndedListener(listener: (() -> Unit)?) {
        endedListener = listener
    }

    override fun onCues(cueGroup: CueGroup) {
        captionsListener?.invoke(cueGroup)
    }

    override fun onPlayerError(error: PlaybackException) {
        errorListener?.invoke(error)
    }

    /**
     * Only in the ready state does pausing or resuming decide whether the screen stays on;
     * buffering keeps it true and idle or ended keep it false.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (playbackState == Player.STATE_READY) {
            view?.keepScreenOn = playWhenReady
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        this.playbackState = playbackState
        when (playbackState) {
            Player.STATE_IDLE -> {
                view?.keepScreenOn = false
                idleListener?.invoke()
            }
            Player.STATE_BUFFERING -> {
                // Buffering keeps the screen on whatever playWhenReady is.
                view?.keepScreenOn = true
                bufferingListener?.invoke()
            }
            Player.STATE_READY -> {
                // With no player attached the flag falls back to false, so the screen may turn off
                // while ready.
                view?.keepScreenOn = player?.playWhenReady ?: false
                readyListener?.invoke()
            }
            Player.STATE_ENDED -> {
                view?.keepScreenOn = false
                endedListener?.invoke()
            }
        }
    }

    fun release() {
        player = null
        view = null
        captionsListener = null
        errorListener = null
        idleListener = null
        bufferingListener = null
        readyListener = null
        endedListener = null
    }
}
