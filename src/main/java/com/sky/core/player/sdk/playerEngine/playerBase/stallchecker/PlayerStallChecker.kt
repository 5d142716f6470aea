/*
 * Reports a stall once a sampled metric value has stayed the same for longer than a configurable
 * threshold. canCheckPlayerStalled gates checking on a positive threshold, the PLAYING state and
 * the asset type, and clears the timer when checking is not allowed. isPlayerStalled is then fed
 * each sample: it starts the timer on the first unchanged sample and returns true once the clock
 * time since then exceeds the threshold. Any change in the value calls reset, which clears both
 * the timer and the one-time error log.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.stallchecker

import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.time.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Detects a stall of the playerEngine, when the monitored value stops changing for a certain amount of time.
 *
 * The Player instance provides a value that can be monitored until it stops changing [metricName] (for eg. bufferedPositionMS). This
 * detector reports a stall when no new data is provided for more than [stallThresholdMs].
 *
 * The time provided by [clock] is used to calculate the stall duration.
 */
internal class PlayerStallChecker internal constructor(
    private val clock: Clock,
    private val metricName: String,
    private val unit: String,
    private val logTagPrefix: String,
) {
    private val tag = logTagPrefix + "StallChecker"

    /**
     * Sets the number of milliseconds to wait for new segments to be loaded before triggering a stall event.
     *
     * A default value of 0 would be used to disable the stall detection.
     */
    var stallThresholdMs: Long = 0L
        set(value) {
            field = value
            // resetting to avoid cached values to trigger a false stall
            stallStartTime = null
            CvLog.d(tag) { "stallThresholdMs set to ${value}ms" }
        }

    /**
     * Live types are checked only for live smart scrub, and a null type is never checked.
     */
    private fun isStallDetectionAllowedForThisAssetType(
        assetType: PlaybackType?,
        forLiveSmartScrub: Boolean,
    ) = when (assetType) {
        PlaybackType.FullEventReplay,
        PlaybackType.VOD,
        PlaybackType.Preview,
        PlaybackType.Download,
        PlaybackType.Clip,
        -> true

        PlaybackType.Linear,
        PlaybackType.SingleLiveEvent,
        -> forLiveSmartScrub

        null -> false
    }

    fun canCheckPlayerStalled(
        playerState: PlayerState?,
        assetType: PlaybackType?,
        forLiveSmartScrub: Boolean,
    ): Boolean {
        val allowed = stallThresholdMs > 0 &&
            playerState == PlayerState.PLAYING &&
            isStallDetectionAllowedForThisAssetType(assetType, forLiveSmartScrub)

        // Clearing the timer here means time spent paused, buffering or disabled is not counted
        // once checking resumes.
        if (!allowed) stallStartTime = null // resetting

        return allowed
    }

    private var stallStartTime: Long? = null
    /**
     * Neither reset nor the threshold setter clears this, so the first sample after a pause is
     * compared with the last sample taken before it.
     */
    private var lastKnownMetricValue: Long? = null

    /**
     * Limits the stall error log to once per stall, until reset runs.
     */
    private var stallHasBeenLogged = false

    /**
     * Measured from the first unchanged sample using clock.elapsedRealtime, or zero when no timer
     * is running.
     */
    val stalledDuration: Duration
        get() = stallStartTime?.let { (clock.elapsedRealtime() - it).toDuration(DurationUnit.MILLISECONDS) }
            ?: Duration.ZERO

    fun isPlayerStalled(newValue: Long): Boolean {
        // The diff is null only on the very first sample, and any change, up or down, counts as
        // progress.
        val diff = lastKnownMetricValue?.let {
            newValue.minus(it)
        }
        lastKnownMetricValue = newValue

        return when {
            // no lastKnownPosition to compare to, we'll try next time
            diff == null -> false
            // value changed
            diff != 0L -> {
                // watch dog "all ok" signal, resetting any potentially running stall watch dog
                reset()
                false
            }
            // value did not changed
            else -> {
                when {
                    // stall timer not yet started, let's schedule a stall check on the next step
                    stallStartTime == null -> {
                        stallStartTime = clock.elapsedRealtime()
                        false
                    }
                    // The comparison is strict. With a 4000ms threshold and the timer started at
                    // 10000, a sample at 14000 returns false and one at 14001 returns true. Every
                    // later unchanged sample also returns true.
                    stalledDuration > stallThresholdMs.toDuration(DurationUnit.MILLISECONDS) -> {
                        if (!stallHasBeenLogged) {
                            CvLog.e(tag) {
                                "isPlayerStalled | stall detected (no $metricName updates for ${stalledDuration.toString()}, threshold ${stallThresholdMs}ms)"
                            }
                            stallHasBeenLogged = true
                        }
                        true
                    }
                    // stall watchdog is running, but not over the threshold yet
                    else -> {
                        false
                    }
                }
            }
        }
    }

    fun reset() {
        stallStartTime = null
        stallHasBeenLogged = false
    }
}
