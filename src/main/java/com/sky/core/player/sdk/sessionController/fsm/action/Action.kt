/*
 * A block the state machine runs when a session status is notified; the block receives the data
 * given with the notification (the SessionError for ERRORED, else usually null).
 */
package com.sky.core.player.sdk.sessionController.fsm.action

import com.sky.core.player.sdk.sessionController.SessionStatus

internal class Action(
    val type: ActionType,
    val status: SessionStatus,
    val actionBlock: (Any?) -> Unit,
)
