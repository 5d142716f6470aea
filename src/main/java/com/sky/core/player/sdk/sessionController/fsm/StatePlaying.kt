/*
 * The content plays. The first time, start-up ends (the start-up times go to the addons) and the
 * CDN capping service starts; a retry that reaches playing is over.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.SessionEventType
import com.sky.core.player.sdk.sessionController.SessionStatus

internal class StatePlaying(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        if (!machine.enteredPlayingState) {
            machine.enteredPlayingState = true
            machine.startupMilestone(Event.Session(SessionEventType.Playing))
            machine.startCdnCappingService()
        }
        machine.isRetrying = false
        machine.addonManagerNativePlayerWillPlay()
        machine.notify(SessionStatus.PLAYING)
    }
}
