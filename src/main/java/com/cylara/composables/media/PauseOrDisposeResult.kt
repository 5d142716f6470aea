/*
 * Supplies the cleanup half of a lifecycle resume/pause effect. When the owner pauses or the
 * effect leaves composition, playback is paused, and then the ad manager and analytics are told
 * about it.
 */
package com.cylara.composables.media

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.video.NBCExoPlayer

class PauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
    private val exoPlayer: NBCExoPlayer,
    private val adManager: FreewheelAdManager?,
    private val analytics: ExoplayerAnalytics,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        exoPlayer.pause()
        // The ad manager is optional; when it is null, only the player and analytics are updated.
        adManager?.mainVideoIsPaused()
        analytics.trackPause()
    }
}
