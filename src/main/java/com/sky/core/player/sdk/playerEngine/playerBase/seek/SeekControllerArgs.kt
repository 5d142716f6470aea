/*
 * Wraps the playback type as a single argument value.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import com.sky.core.player.sdk.common.ovp.PlaybackType

internal data class SeekControllerArgs(
    val playbackType: PlaybackType,
)
