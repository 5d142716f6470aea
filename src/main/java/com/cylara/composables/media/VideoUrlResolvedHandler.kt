/*
 * Takes the resolved stream URL for a clip, loads it into the player together with the clip's
 * subtitle URL, starts playback, and tells the ad manager the main video is playing.
 */
package com.cylara.composables.media

import com.cylara.adsupport.FreewheelAdManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

internal class VideoUrlResolvedHandler(
    private val videoInfo: VideoInfo.ShortForm,
    private val exoPlayer: NBCExoPlayer,
    private val adManager: FreewheelAdManager?,
) : (String) -> Unit {
    override fun invoke(it: String) {
        NBCLog.d("VERTICAL_VIDEO", "${videoInfo.id} -> resolved videoUrl: $it")
        // The item is configured before play() so that the play call applies to this newly
        // resolved URL.
        exoPlayer.configureVideoItem(
            url = it,
            subtitleUrl = videoInfo.srtUrl,
        )
        exoPlayer.play()
        adManager?.mainVideoIsPlaying()
    }
}
