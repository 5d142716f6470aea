/*
 * The session retries after a recoverable error: it may make a new playout request and rebuild
 * the player, or the player may resume.
 */
package com.sky.core.player.sdk.sessionController.fsm

internal class StateRetrying(machine: StateMachine) : PlaybackState(machine) {
    override fun becomeActive() {
        machine.isRetrying = true
    }

    override fun addonManagerInit() = go(StateAddonManagerInit(machine))

    override fun makingPlayoutRequest() = go(StateMakingPlayoutRequest(machine))

    override fun activatingDRM() = go(StateActivatingDRM(machine))

    override fun fetchingAds() = go(StateFetchingAds(machine))
}
