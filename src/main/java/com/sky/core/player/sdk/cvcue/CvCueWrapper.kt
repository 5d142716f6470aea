/*
 * Wraps a cue in read-through accessors, an inclusive range built with getSecondsToMillis, and
 * entered and exited flags. The controller sets those flags as playhead ranges cross the cue. The
 * two sealed variants differ only in that NonRewatchable also carries a watched flag.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.util.getSecondsToMillis
import kotlin.ranges.LongRange

sealed class CvCueWrapper(val cvCue: CvCue) {

    /**
     * Inline getter that is recomputed on every read, and both ends of the range are inclusive.
     */
    inline val cueRange: LongRange
        get() = (startTime.getSecondsToMillis() .. endTime.getSecondsToMillis())

    var hasEntered: Boolean = false
        private set

    var hasExited: Boolean = false
        private set

    /**
     * After any call the two flags are opposite. Before the first call, both are false.
     */
    fun setCueActivityStates(hasEntered: Boolean) {
        if (hasEntered) {
            this.hasEntered = true
            this.hasExited = false
        } else {
            this.hasExited = true
            this.hasEntered = false
        }

    }

    val isPersistent: Boolean
        get() = cvCue.persistent

    val id: String
        get() = cvCue.id

    val startTime: Long
        get() = cvCue.startTime

    val endTime: Long
        get() = cvCue.endTime

    /**
     * Data class equality compares only the cue. The entry and exit flags are declared in the base
     * class, so they are not part of it.
     */
    data class Deregisterable(private val cue: CvCue) : CvCueWrapper(cvCue = cue)

    /**
     * wasWatched is declared in the class body, so it is left out of equals, hashCode and
     * toString.
     */
    data class NonRewatchable(private val cue: CvCue) :
        CvCueWrapper(cvCue = cue) {

        /**
         * Whether this cue has already been watched
         */
        var wasWatched: Boolean = false
    }
}
