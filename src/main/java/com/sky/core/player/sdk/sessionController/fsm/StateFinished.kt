/*
 * The content played to its end: the end-of-stream bookmark is set. The session may still be
 * sought back into, or stopped (then it is killed, and the addons learn the content finished).
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateFinished(machine: StateMachine) : ActiveState(machine) {
    override fun becomeActive() {
        machine.setEndOfStreamBookmark()
        machine.notify(SessionStatus.FINISHED)
    }

    override fun playerSeeking() = go(StateSeeking(machine))

    override fun playerPlaying() = go(StatePlaying(machine))

    override fun playerFinished() = Unit
}
