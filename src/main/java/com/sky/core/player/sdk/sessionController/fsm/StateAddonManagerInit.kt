/*
 * The session's addons are being initialised.
 */
package com.sky.core.player.sdk.sessionController.fsm

internal class StateAddonManagerInit(machine: StateMachine) : SetupState(machine)
