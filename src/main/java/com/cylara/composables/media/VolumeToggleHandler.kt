/*
 * Handles the mute toggle. It always sends ToggleVolume and logs the click with the requested mute
 * state, then abandons audio focus when muting or requests it when unmuting.
 */
package com.cylara.composables.media

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.model.structures.VideoInfo

internal class VolumeToggleHandler(
    private val onPlayerAction: (PlayerAction) -> Unit,
    private val eventTracker: AnalyticsEventTracker?,
    private val videoInfo: VideoInfo.ShortForm,
) : (Boolean) -> Unit {
    override fun invoke(muteVideo: Boolean) {
        onPlayerAction(PlayerAction.ToggleVolume)
        eventTracker?.trackVerticalVideoVolumeClick(videoId = videoInfo.id, isMuted = muteVideo)

        // The same flag drives both the tracked isMuted value and the focus choice, so the two
        // always agree.
        if (muteVideo) {
            onPlayerAction(PlayerAction.AbandonAudioFocus)
        } else {
            onPlayerAction(PlayerAction.RequestAudioFocus)
        }
    }
}
