/*
 * The player is loading; after a retry, the settings kept from before the retry are reapplied.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateLoading(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        if (machine.isRetrying) machine.bufferingAfterRetryLambda()
        machine.notify(SessionStatus.LOADING)
    }
}
