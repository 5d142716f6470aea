package com.sky.core.player.addon.common.playout

/**
 * Internal device health parameters object
 *
 * Represents set of player runtime related data
 *
 * @param bandwidth [Long] current bandwidth
 * @param appCpuLoad [Float] current app core load, if available
 * @param systemCpuLoad [Float] current system core load, if available
 * @param memoryLoad [Float] current memory load
 * @param bufferHealth [Long] current amount of buffered data in current media stream
 * @param playbackPosition [Long] current playback position
 */
data class DeviceHealth(
    val bandwidth: Long,
    val appCpuLoad: Float?,
    val systemCpuLoad: Float?,
    val memoryLoad: Float,
    val bufferHealth: Long,
    val playbackPosition: Long
)
