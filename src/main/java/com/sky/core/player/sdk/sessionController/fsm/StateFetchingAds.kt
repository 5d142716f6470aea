/*
 * The session's ads are being fetched.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.RequestEventType

internal class StateFetchingAds(machine: StateMachine) : SetupState(machine) {
    /**
     * Entering this state logs the ads request as a start-up milestone, and leaving it for another
     * state logs the response.
     */
    override val startEvent: Event = Event.Ads(RequestEventType.Requested)
    override val endEvent: Event = Event.Ads(RequestEventType.Responded)
}
