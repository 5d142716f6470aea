/*
 * The playback sample a player engine item returns from collect: its last known playhead in
 * milliseconds, null when none is known yet.
 */
package com.sky.core.player.sdk.debug.stats

data class PlaybackData(val playbackPosition: Long?) : Data()
