/*
 * Maps a play/pause toggle onto the player, the optional ad manager and analytics, so that all
 * three stay in step. Pausing also gives up audio focus through the player-action callback.
 */
package com.cylara.composables.media

import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.video.NBCExoPlayer

internal class PlayStateChangeHandler(
    private val exoPlayer: NBCExoPlayer,
    private val adManager: FreewheelAdManager?,
    private val analytics: ExoplayerAnalytics,
    private val onPlayerAction: (PlayerAction) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(playing: Boolean) {
        if (playing) {
            exoPlayer.play()
            adManager?.mainVideoIsPlaying()
            analytics.trackPlay()
        } else {
            exoPlayer.pause()
            adManager?.mainVideoIsPaused()
            analytics.trackPause()
            // Audio focus is abandoned only on pause; the playing branch does not request it here.
            onPlayerAction(PlayerAction.AbandonAudioFocus)
        }
    }
}
