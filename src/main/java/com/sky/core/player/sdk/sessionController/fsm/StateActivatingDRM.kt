/*
 * The content's DRM is being activated.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.RequestEventType

internal class StateActivatingDRM(machine: StateMachine) : SetupState(machine) {
    /**
     * Entering this state logs the DRM request as a start-up milestone, and leaving it for another
     * state logs the response.
     */
    override val startEvent: Event = Event.DRM(RequestEventType.Requested)
    override val endEvent: Event = Event.DRM(RequestEventType.Responded)
}
