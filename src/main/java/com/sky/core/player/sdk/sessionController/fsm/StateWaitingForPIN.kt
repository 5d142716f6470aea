/*
 * The playout request asked for a PIN: the session waits for the user. Each entry counts one PIN
 * attempt; the addons are told when the wait starts and when it ends.
 */
package com.sky.core.player.sdk.sessionController.fsm

internal class StateWaitingForPIN(machine: StateMachine) : SetupState(machine) {
    override fun becomeActive() {
        machine.pinAttempts++
        machine.addonManagerWaitingForUserInput()
    }

    override fun onLeave() {
        machine.addonManagerStopWaitingForUserInput()
    }
}
