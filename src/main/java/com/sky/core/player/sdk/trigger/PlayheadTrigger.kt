package com.sky.core.player.sdk.trigger

/**
 * An action run once when the main-content playhead passes [targetPlayhead] (ms).
 */
abstract class PlayheadTrigger(
    val targetPlayhead: Long,
    val action: () -> Unit,
) {
    /** True when [range] (the playhead's last step, ms) holds the target. */
    open fun shouldTrigger(range: LongRange): Boolean = targetPlayhead in range
}
