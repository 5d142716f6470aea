/*
 * Playback is paused; the position is bookmarked.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StatePaused(machine: StateMachine) : PlaybackState(machine) {
    /**
     * Runs only on entering from another state, since go ignores a pause while already paused:
     * addons hear first, then the bookmark, then PAUSED.
     */
    override fun becomeActive() {
        machine.addonManagerNativePlayerWillPause()
        machine.setMidstreamBookmark()
        machine.notify(SessionStatus.PAUSED)
    }
}
