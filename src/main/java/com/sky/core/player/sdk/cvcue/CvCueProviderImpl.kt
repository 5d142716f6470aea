/*
 * Turns a client cue into a registered trigger. The cue is first checked by the controller, and an
 * invalid cue returns false. Otherwise the start time may be shifted, a trigger is built from the
 * result, and the trigger is handed back to the controller to register.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.cvLogger.CvLog

internal class CvCueProviderImpl(
    private val cvCueTriggerController: CvCueTriggerController
) : CvCueProvider {

    override fun registerCue(cvCue: CvCue): Boolean {
        CvLog.d(TAG, message = { "Registering cue: $cvCue" })

        if (!cvCueTriggerController.isCueValid(cvCue)) {
            CvLog.e(TAG, message = { "Invalid cue: $cvCue" })
            return false
        }
        // Null means no shift applies, and the factory then keeps the cue's own times.
        val shiftedStartTime =
            cvCueTriggerController.shiftCueRegistrationStartTimeIfNeeded(cvCue)

        // No listener is passed, so the trigger uses only the callbacks the factory builds.
        val cvCueTrigger = CvCueTriggerFactory(cvCue, null).build(shiftedStartTime)

        cvCueTriggerController.register(cvCueTrigger)

        CvLog.d(
            TAG,
            message = { "Registered trigger: $cvCueTrigger" }
        )

        return true
    }

    companion object {
        private val TAG = CvCueProviderImpl::class.java.simpleName
    }
}
