/*
 * A seek during playback.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StateSeeking(machine: StateMachine) : PlaybackState(machine) {
    /**
     * Entering only notifies SEEKING to the session; this state starts no timer and tells no
     * addons.
     */
    override fun becomeActive() {
        machine.notify(SessionStatus.SEEKING)
    }
}
