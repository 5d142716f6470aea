/*
 * The session was stopped. A session stopped before its end bookmarks the position reached.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateKilled(private val machine: StateMachine) : FinalState() {
    override fun becomeActive() {
        if (machine.enteredPlayingState && !machine.isFinished) machine.setMidstreamBookmark()
        machine.notify(SessionStatus.KILLED)
    }
}
