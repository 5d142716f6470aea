/*
 * Base of the states a session passes through while it is being set up (addons, playout request,
 * PIN, DRM, ads): any setup step may follow another, and the player's initialisation ends set-up.
 * A step logs its start-up event when entered and its end event when left, for the video start-up
 * timer and the addons' start-up milestones.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event

internal sealed class SetupState(machine: StateMachine) : ActiveState(machine) {

    protected open val startEvent: Event? = null
    protected open val endEvent: Event? = null

    override fun becomeActive() {
        startEvent?.let { machine.startupMilestone(it) }
    }

    override fun onLeave() {
        endEvent?.let { machine.startupMilestone(it) }
    }

    override fun waitingForUserInput() = go(StateWaitingForPIN(machine))

    override fun addonManagerInit() = go(StateAddonManagerInit(machine))

    override fun makingPlayoutRequest() = go(StateMakingPlayoutRequest(machine))

    override fun activatingDRM() = go(StateActivatingDRM(machine))

    override fun fetchingAds() = go(StateFetchingAds(machine))

    override fun playerInitializing() = go(StatePlayerInitializing(machine))
}
