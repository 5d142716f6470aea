/*
 * When a state machine action runs: on entering the status it is registered for.
 */
package com.sky.core.player.sdk.sessionController.fsm.action

internal enum class ActionType {
    ENTERING,
}
