/*
 * A transition the session's state machine does not allow from its current state (State logs it,
 * or throws it when THROW is set).
 */
package com.sky.core.player.sdk.sessionController.fsm

class IllegalStateTransitionException(
    val originState: String,
    val transition: String,
) : IllegalStateException("Illegal transition $transition from $originState")
