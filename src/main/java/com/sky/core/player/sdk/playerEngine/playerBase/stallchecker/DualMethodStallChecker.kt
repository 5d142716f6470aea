/*
 * Written from its callers (PlayerEngineItemImpl, its VOD and live subclasses): detects a stall
 * by two methods at once, the playback position not moving and the rendered frame count not
 * growing, each watched by a PlayerStallChecker with the same threshold. The frame count is
 * sampled once per tick, so its watch allows one tick interval more. The kind of stall says which
 * of the two watches fired.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.stallchecker

import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.time.Clock
import kotlin.time.Duration

class DualMethodStallChecker(clock: Clock) {

    enum class StallType { POSITION_STUCK, POSITION_STUCK_FASTER_TIMER_THAN_FPS, ZERO_FPS }

    private val positionChecker = PlayerStallChecker(clock, "playback position", "ms", "Position")
    private val framesChecker = PlayerStallChecker(clock, "rendered frames", "frames", "Fps")

    var tickInterval: Duration = Duration.ZERO
        set(value) {
            field = value
            framesChecker.stallThresholdMs = if (stallThresholdMs > 0) stallThresholdMs + value.inWholeMilliseconds else 0L
        }

    var stallThresholdMs: Long = 0L
        set(value) {
            field = value
            positionChecker.stallThresholdMs = value
            framesChecker.stallThresholdMs = if (value > 0) value + tickInterval.inWholeMilliseconds else 0L
        }

    fun canCheckPlayerStalled(playerState: PlayerState?, assetType: PlaybackType?, forLiveSmartScrub: Boolean): Boolean {
        framesChecker.canCheckPlayerStalled(playerState, assetType, forLiveSmartScrub)
        return positionChecker.canCheckPlayerStalled(playerState, assetType, forLiveSmartScrub)
    }

    /** Feeds both watches; null while playback moves on. */
    fun checkIfStalled(playbackPositionMs: Long, renderedFrames: Long): StallType? {
        val positionStuck = positionChecker.isPlayerStalled(playbackPositionMs)
        val framesStuck = framesChecker.isPlayerStalled(renderedFrames)
        return when {
            positionStuck && framesStuck -> StallType.POSITION_STUCK
            positionStuck -> StallType.POSITION_STUCK_FASTER_TIMER_THAN_FPS
            framesStuck -> StallType.ZERO_FPS
            else -> null
        }
    }
}
