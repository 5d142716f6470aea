/*
 * Pauses the player and then records the pause with analytics, as a callback that takes no
 * arguments.
 */
package com.cylara.composables.media

import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.video.NBCExoPlayer

internal class VideoPauseHandler(
    private val exoPlayer: NBCExoPlayer,
    private val analytics: ExoplayerAnalytics,
) : () -> Unit {
    override fun invoke() {
        exoPlayer.pause()
        analytics.trackPause()
    }
}
