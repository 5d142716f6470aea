/*
 * Pairs a duration with a group label, compared by value.
 */
package com.sky.core.player.addon.common.logging

data class VideoStartUpTime(
    val group: String,
    val duration: Long,
)
