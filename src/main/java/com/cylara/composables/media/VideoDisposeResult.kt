/*
 * Cleans up when a disposable effect leaves composition: it detaches the player's ended and error
 * listeners and tells the ad manager the main video has stopped.
 */
package com.cylara.composables.media

import androidx.compose.runtime.DisposableEffectResult
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.video.NBCExoPlayer

class VideoDisposeResult(
    private val exoPlayer: NBCExoPlayer,
    private val adManager: FreewheelAdManager?,
) : DisposableEffectResult {
    override fun dispose() {
        // Setting null here means the handlers installed for this clip no longer receive the
        // player's end or error events.
        exoPlayer.playerListener.setEndedListener(null)
        exoPlayer.playerListener.setErrorListener(null)
        adManager?.mainVideoIsStopped()
    }
}
