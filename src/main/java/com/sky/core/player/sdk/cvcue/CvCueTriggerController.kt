package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.trigger.CvCueTrigger
import java.util.concurrent.ConcurrentLinkedQueue

/** Holds the cue triggers of a session and fires them as the playhead advances. */
interface CvCueTriggerController {
    val playheadTriggers: ConcurrentLinkedQueue<CvCueTrigger>

    fun addAll(playheadTriggers: List<CvCueTrigger>)

    fun add(playheadTrigger: CvCueTrigger): Boolean

    fun clearAllTriggers()

    fun isCueValid(cvCue: CvCue): Boolean

    fun register(cvCueTrigger: CvCueTrigger): Boolean

    /** Starts and ends the triggers whose cue the playhead [range] (milliseconds) enters or leaves. */
    fun notifyTriggersInPlayheadRange(range: LongRange): Boolean

    /** The start time (seconds) to register [clientCue] at, or null to keep its own. */
    fun shiftCueRegistrationStartTimeIfNeeded(clientCue: CvCue): Long?
}
