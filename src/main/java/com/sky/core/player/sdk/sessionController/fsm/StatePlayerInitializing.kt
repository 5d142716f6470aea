/*
 * The player engine item is created and its content is being loaded.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.PlayerEngineEventType

internal class StatePlayerInitializing(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        machine.startupMilestone(Event.PEI(PlayerEngineEventType.Created))
    }

    // A retry's new playout request may start from here.
    override fun makingPlayoutRequest() = go(StateMakingPlayoutRequest(machine))
}
