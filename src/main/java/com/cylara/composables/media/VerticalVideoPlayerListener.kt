/*
 * Player listener that connects ExoPlayer events to Compose state. It marks the player ready when
 * playback reaches STATE_READY, and while this video is selected it reports the current playing
 * state through the action callback.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player

class VerticalVideoPlayerListener(
    private val onPlayerAction: (PlayerAction) -> Unit,
    private val isReady: MutableState<Boolean>,
    private val latestIsVideoSelectedForPlayerState: State<Boolean>,
) : Player.Listener{
    /**
     * onEvents receives events in batches, so one call can carry several changes.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        if(events.contains((Player.EVENT_PLAYBACK_STATE_CHANGED))) {
            if(player.playbackState == Player.STATE_READY) {
                // isReady is only ever set to true here, never back to false.
                isReady.value = true
            }
        }
        // This runs for every event batch, not only for changes in playback, and only while the
        // selected-state flag is true.
        if (latestIsVideoSelectedForPlayerState.value) {
            onPlayerAction(PlayerAction.SetPLayerPlayPauseState(player.isPlaying))
        }
    }
}
