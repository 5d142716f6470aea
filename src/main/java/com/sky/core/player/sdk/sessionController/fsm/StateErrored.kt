/*
 * The session ended with an error; the error goes with the ERRORED status (the machine's action
 * for ERRORED tells the addons and the session listener, and clears the session).
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError
import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateErrored(
    private val machine: StateMachine,
    private val playerError: SessionError,
) : FinalState() {
    override fun becomeActive() {
        machine.notify(SessionStatus.ERRORED, playerError)
    }
}
