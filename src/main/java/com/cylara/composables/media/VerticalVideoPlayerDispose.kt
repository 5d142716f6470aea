/*
 * Cleanup run when the player's disposable effect leaves composition. It detaches the player
 * listener and then tells the player action handler to release audio focus.
 */
package com.cylara.composables.media

import androidx.compose.runtime.DisposableEffectResult

import com.cylara.video.NBCExoPlayer

class VerticalVideoPlayerDispose(
    private val exoPlayer: NBCExoPlayer,
    private val listener: VerticalVideoPlayerListener,
    private val onPlayerAction:(PlayerAction) -> Unit
) : DisposableEffectResult{
    override fun dispose() {
        // The listener is removed first, so no player events reach it while cleanup runs.
        exoPlayer.removeListener(listener)
        onPlayerAction(PlayerAction.ClearAudioFocus)
    }
}
