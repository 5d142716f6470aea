/*
 * Builds a trigger for one cue. If a registration start time is given, the cue is first moved to
 * that start while its duration is kept. The wrapper variant depends on the cue's type and
 * persistence. The onStart and onEnd callbacks are empty.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.trigger.CvCueTrigger

public class CvCueTriggerFactory(
    private val cvCue: CvCue,
    listener: CvCueListener?
) {

    private fun getCvCueWrapper(cue: CvCue): CvCueWrapper =
        if (cue.type == CvCueType.LiveAction && !cue.persistent) {
            CvCueWrapper.NonRewatchable(
                cue = cue
            )
        } else {
            CvCueWrapper.Deregisterable(
                cue = cue
            )
        }

    /**
     * Copies every field but the times. For example, a cue of 10..25 moved to 12 becomes 12..27.
     */
    private fun getShiftedCvCue(
        cue: CvCue,
        registrationStartTimeMillis: Long
    ): CvCue = CvCue(
        id = cue.id,
        type = cue.type,
        startTime = registrationStartTimeMillis,
        endTime = registrationStartTimeMillis + (cue.endTime - cue.startTime),
        data = cue.data,
        persistent = cue.persistent,
        timeTolerance = cue.timeTolerance
    )

    fun build(registrationStartTimeMillis: Long?): CvCueTrigger {
        // Use the shifted cue when a registration start time is given
        val cvCue =
            registrationStartTimeMillis?.let {
                // The local cvCue shadows the property; this branch reads the constructor's cue.
                getShiftedCvCue(
                    cue = cvCue,
                    registrationStartTimeMillis = it
                )
            } ?: cvCue

        // Both callbacks are empty lambdas, so firing the trigger only changes the wrapper state
        // that the controller sets.
        return CvCueTrigger(
            cvCueWrapper = getCvCueWrapper(cue = cvCue),
            onStart = {
            },
            onEnd = {
            }
        )
    }
}
