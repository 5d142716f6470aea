/*
 * Groups the inputs for building a player engine item: the view to render into, device
 * capabilities, configuration and playback type.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.sessionController.InternalPlaybackEventListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities

data class PlayerEngineItemArgs(
    val videoPlayerView: VideoPlayerView,
    val capabilities: Capabilities,
    val configuration: Configuration,
    val playbackType: PlaybackType,
    val internalPlaybackEventListener: InternalPlaybackEventListener?
)
