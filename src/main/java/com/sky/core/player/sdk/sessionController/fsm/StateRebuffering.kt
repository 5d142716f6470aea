/*
 * The player ran out of buffer: the buffering timer runs while the machine stays here (it reports
 * a buffering timeout to the session) and stops when the machine leaves.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateRebuffering(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        if (machine.isRetrying) machine.bufferingAfterRetryLambda()
        machine.startTimer()
        machine.addonManagerNativePlayerIsBuffering()
        machine.notify(SessionStatus.REBUFFERING)
    }

    override fun onLeave() {
        machine.stopTimer()
    }
}
