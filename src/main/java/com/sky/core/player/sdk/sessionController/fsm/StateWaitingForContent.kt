/*
 * The machine's first state: the session waits for its content (addons, playout request, PIN).
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateWaitingForContent(machine: StateMachine) : SetupState(machine) {
    override fun becomeActive() {
        machine.notify(SessionStatus.WAITING_FOR_CONTENT)
    }
}
