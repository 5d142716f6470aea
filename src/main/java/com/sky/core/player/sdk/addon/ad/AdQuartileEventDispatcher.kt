/*
 * Maps playback positions within one ad of fixed duration to quartiles and reports each change
 * through a caller-supplied callback. dispatchEventOnce keeps the last two computed quartiles, so
 * repeated calls within the same quartile invoke the callback only once. Completion is reported
 * separately and unconditionally for ads and companion ads, without touching that state.
 */
package com.sky.core.player.sdk.addon.ad

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.Quartile.FIRST_QUARTILE
import com.sky.core.player.addon.common.ads.Quartile.MID_POINT
import com.sky.core.player.addon.common.ads.Quartile.THIRD_QUARTILE
import com.sky.core.player.addon.common.ads.Quartile.UNKNOWN
import com.sky.core.player.addon.common.ads.Quartile.VIEWED_TO_COMPLETION

/**
 * Class responsible for deciding if a quartile event should be dispatched.
 */
class AdQuartileEventDispatcher(
    private val duration: Long,
) {
    /**
     * Holds the quartile computed by the call before the latest one; it is overwritten at the
     * start of each dispatchEventOnce.
     */
    private var previousQuartile: Quartile = UNKNOWN
    private var currentQuartile: Quartile = UNKNOWN

    /**
     * Checks if the event can be dispatched based on the latest position.
     *
     * @param position the latest position
     * @param callback a callback function to invoke if the quartile changed since the last call to this function. The
     * function receives the Quartile, AdData and AdBreakData as parameters.
     */
    fun dispatchEventOnce(
        position: Long,
        callback: (Quartile, AdData, AdBreakData) -> Unit,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // Shift before recomputing so the comparison below sees the prior result.
        previousQuartile = currentQuartile
        currentQuartile = getQuartileFor(position)

        // Any change fires the callback, including a change back to UNKNOWN, such as a position
        // before 25% or past the duration.
        if (currentQuartile != previousQuartile) {
            callback(currentQuartile, adData, adBreak)
        }
    }

    /**
     * Dispatches the completion event.
     */
    fun dispatchCompletionEvent(
        callback: (Quartile, AdData, AdBreakData) -> Unit,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // Does not update currentQuartile, so later dispatchEventOnce calls still compare against
        // the last positional quartile.
        callback(VIEWED_TO_COMPLETION, adData, adBreak)
    }

    /**
     * Dispatches the completion event specifically for companion data.
     */
    fun dispatchCompanionCompletionEvent(
        callback: (Quartile, CompanionAdData, CompanionAdBreakData) -> Unit,
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData,
    ) {
        callback(VIEWED_TO_COMPLETION, adData, adBreak)
    }

    /**
     * Checks which quartile should be applicable to the given position.
     *
     * @param position the latest position
     * @return the Quartile to be fired
     */
    private fun getQuartileFor(position: Long): Quartile {
        // Floating-point division, so a zero duration yields Infinity or NaN; neither matches a
        // branch, and the result is UNKNOWN.
        val percentage = position.toDouble() / duration
        return when {
            // Each branch includes its lower boundary and excludes its upper one: with duration 1000,
            // position 500 gives MID_POINT and 750 gives THIRD_QUARTILE.
            0.25 <= percentage && percentage < 0.50 -> FIRST_QUARTILE
            0.50 <= percentage && percentage < 0.75 -> MID_POINT
            0.75 <= percentage && percentage <= 1.00 -> THIRD_QUARTILE
            else -> UNKNOWN
        }
    }
}
