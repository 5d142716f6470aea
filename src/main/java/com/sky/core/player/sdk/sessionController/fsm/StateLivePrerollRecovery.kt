/*
 * The live pre-roll failed: the session hands over to the main content's recovery.
 */
package com.sky.core.player.sdk.sessionController.fsm

internal class StateLivePrerollRecovery(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        machine.handleLivePrerollItemErrorLambda()
    }
}
