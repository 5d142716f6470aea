/*
 * Handles the end of playback for a vertical short-form clip. Every input except the player and
 * the ad manager is read through a State at call time, so the handler acts on the newest video,
 * selection, analytics and callbacks. A clip that is not selected is only logged. A selected clip
 * logs its stop metrics, reports completion, and then either loops from the start or hands over to
 * the view model.
 */
package com.cylara.composables.media

import androidx.compose.runtime.State
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

internal class VideoEndedHandler(
    private val exoPlayer: NBCExoPlayer,
    private val adManager: FreewheelAdManager?,
    private val latestVideoInfo: State<VideoInfo.ShortForm>,
    private val latestIsVideoSelected: State<Boolean>,
    private val latestAnalytics: State<ExoplayerAnalytics>,
    private val latestOnVideoEnded: State<() -> Boolean>,
    private val latestViewModel: State<VerticalVideoViewModel>,
) : () -> Unit {
    override fun invoke() {
        val info = latestVideoInfo.value
        // A clip that is not the selected page is not counted as ended, and the player is left
        // untouched.
        if (!latestIsVideoSelected.value) {
            NBCLog.d("VERTICAL_VIDEO", "VERTICAL_VIDEO_METRIC ignore_stop_unselected videoId=${info.id}, mpxId=${info.externalId}, positionMs=${exoPlayer.currentPosition.coerceAtLeast(0L)}")
            return
        }
        val currentPositionMs = exoPlayer.currentPosition.coerceAtLeast(0L)
        val positionSeconds = currentPositionMs / 1000.0
        // The player duration becomes -1.0 when the player reports zero or a negative value; for
        // example, 30500 ms becomes 30.5.
        val playerDurationSeconds = exoPlayer.duration.takeIf { it > 0 }?.div(1000.0) ?: -1.0
        // A null expected length makes isEarlyStop false. For an expected length of 30 s stopped
        // at 28000 ms: 28000 + 1500 = 29500 < 30000, so the stop is early.
        val expectedLengthSec = expectedVideoLengthSeconds(info)
        // A stop more than 1.5 s before the expected length counts as early
        val isEarlyStop = expectedLengthSec != null && currentPositionMs + 1500L < (expectedLengthSec * 1000L)
        NBCLog.d("VERTICAL_VIDEO", "VERTICAL_VIDEO_METRIC stop videoId=${info.id}, mpxId=${info.externalId}, positionSec=$positionSeconds, playerDurationSec=$playerDurationSeconds, expectedLengthSec=${expectedLengthSec ?: -1L}, earlyStop=$isEarlyStop")
        adManager?.mainVideoIsComplete()
        latestAnalytics.value.trackClipEnd()

        // The ended callback's result picks the branch: true restarts the same clip from 0 and
        // reports a new clip start, and false lets the view model move on.
        if (latestOnVideoEnded.value.invoke()) {
            exoPlayer.seekTo(0)
            exoPlayer.play()
            adManager?.mainVideoIsPlaying()
            latestAnalytics.value.trackClip()
        } else {
            latestViewModel.value.onVideoEnded()
        }
    }
}
