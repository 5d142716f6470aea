/*
 * A seek asked for before playback first started.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateLoadingSeeking(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        machine.notify(SessionStatus.SEEKING)
    }
}
