package com.sky.core.player.sdk.trigger

import com.sky.core.player.sdk.cvcue.CvCueWrapper

/**
 * Fires [onStart] when the playhead enters the wrapped cue's range and [onEnd] when it leaves it.
 * A non-rewatchable cue starts only once.
 */
data class CvCueTrigger(
    val cvCueWrapper: CvCueWrapper,
    val onStart: suspend () -> Unit,
    val onEnd: suspend () -> Unit,
) {
    /** True when the cue has not been entered and the playhead [range] (ms) overlaps the cue. */
    fun shouldTriggerStart(range: LongRange): Boolean {
        if (cvCueWrapper.hasEntered) return false
        if (cvCueWrapper is CvCueWrapper.NonRewatchable && cvCueWrapper.wasWatched) return false
        return range.overlaps(cvCueWrapper.cueRange)
    }

    /** True when the cue was entered and the playhead [range] (ms) has left it. */
    fun shouldTriggerEnd(range: LongRange): Boolean {
        if (!cvCueWrapper.hasEntered) return false
        val leaves = !range.overlaps(cvCueWrapper.cueRange)
        if (leaves && cvCueWrapper is CvCueWrapper.NonRewatchable) cvCueWrapper.wasWatched = true
        return leaves
    }

    private fun LongRange.overlaps(other: LongRange): Boolean = first <= other.last && other.first <= last
}
