/*
 * An engine item that can raise an error through its own playback error path (for example a
 * buffering time-out the session detected), as if the player had reported it.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

interface PlaybackErrorInducer {
    fun inducePlaybackError(error: Exception)
}
