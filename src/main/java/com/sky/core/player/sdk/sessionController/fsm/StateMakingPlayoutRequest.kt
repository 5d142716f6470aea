/*
 * The playout request is on its way to the video platform.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.RequestEventType

internal class StateMakingPlayoutRequest(machine: StateMachine) : SetupState(machine) {
    override val startEvent: Event = Event.OVP(RequestEventType.Requested)
    override val endEvent: Event = Event.OVP(RequestEventType.Responded)
}
