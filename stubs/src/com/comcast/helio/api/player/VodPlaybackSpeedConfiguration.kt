/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): turns on
 * helio's VOD playback-speed control (speeding up or slowing down to keep the buffer healthy).
 * The engine stand-in plays VOD at normal speed and only keeps the setting.
 */
package com.comcast.helio.api.player

data class VodPlaybackSpeedConfiguration(
    val minPlaybackSpeed: Float = 0.97f,
    val maxPlaybackSpeed: Float = 1.03f,
)
