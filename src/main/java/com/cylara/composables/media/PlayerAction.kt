/*
 * Sealed set of commands for the player: audio focus, volume, captions and the play/pause state.
 */
package com.cylara.composables.media

import com.cylara.video.VideoPlayerAudioFocusFactory

sealed interface PlayerAction {
    object RequestAudioFocus : PlayerAction
    object AbandonAudioFocus: PlayerAction
    object ClearAudioFocus: PlayerAction
    object ToggleVolume: PlayerAction
    object ToggleCaptions: PlayerAction
    /**
     * isPlaying defaults to null when no state is given.
     */
    data class SetPLayerPlayPauseState(val isPlaying: Boolean? = null) : PlayerAction

    data class SetAudioFocus(val focus: VideoPlayerAudioFocusFactory.AudioFocus): PlayerAction
}
