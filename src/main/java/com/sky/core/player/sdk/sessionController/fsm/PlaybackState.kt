/*
 * Base of the states of a session whose player is built: each player state change moves the
 * machine to the matching state. A seek before playback has first started is a loading seek.
 */
package com.sky.core.player.sdk.sessionController.fsm

internal sealed class PlaybackState(machine: StateMachine) : ActiveState(machine) {

    override fun playerLoading() = go(StateLoading(machine))

    override fun playerPlaying() = go(StatePlaying(machine))

    override fun playerPaused() = go(StatePaused(machine))

    override fun playerSeeking() =
        go(if (machine.enteredPlayingState) StateSeeking(machine) else StateLoadingSeeking(machine))

    override fun playerRebuffering() = go(StateRebuffering(machine))

    override fun playerFinished() = go(StateFinished(machine))

    override fun playerRetrying() = go(StateRetrying(machine))

    override fun livePrerollRecovery() = go(StateLivePrerollRecovery(machine))

    override fun playerInitializing() = go(StatePlayerInitializing(machine))

    override fun playbackPosition(): Int? = machine.timelineCurrentPosition()
}
