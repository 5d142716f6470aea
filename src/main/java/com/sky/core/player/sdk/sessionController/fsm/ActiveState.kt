/*
 * Base of the states a live session passes through before it ends. Stopping kills the session and
 * an error (or an external display being present) errors it, from whichever of these states.
 * A transition to the state the machine is already in is ignored, so a repeated player event
 * reports its status once.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.exception.SessionError

internal sealed class ActiveState(protected val machine: StateMachine) : State {

    override fun playerStopped() = go(StateKilled(machine))

    override fun playerErrored(playerError: SessionError) = go(StateErrored(machine, playerError))

    override fun playerExternalDisplayPresent(playerError: SessionError) = go(StateErrored(machine, playerError))

    /** Runs before the machine leaves this state for another. */
    protected open fun onLeave() = Unit

    protected fun go(next: State) {
        if (next.javaClass == javaClass) return
        onLeave()
        machine.transitionTo(next)
    }

    override fun toString(): String = name()
}
