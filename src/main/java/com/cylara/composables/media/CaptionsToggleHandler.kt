/*
 * Toggles captions through the player-action callback and then records a closed-captions click for
 * the clip.
 */
package com.cylara.composables.media

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.model.structures.VideoInfo

internal class CaptionsToggleHandler(
    private val onPlayerAction: (PlayerAction) -> Unit,
    private val eventTracker: AnalyticsEventTracker?,
    private val videoInfo: VideoInfo.ShortForm,
) : (Boolean) -> Unit {
    override fun invoke(toggle: Boolean) {
        onPlayerAction(PlayerAction.ToggleCaptions)
        // The event tracker may be null, in which case only the ToggleCaptions action is sent.
        eventTracker?.trackVerticalVideoClosedCaptionsClick(videoInfo.id)
    }
}
