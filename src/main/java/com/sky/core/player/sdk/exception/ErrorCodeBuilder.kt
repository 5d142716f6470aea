/*
 * Builds a colon-separated diagnostic error string from a base code plus session, player, and ad
 * context. Callers set the fields through the chainable with* methods, each of which returns the
 * same builder, and then call build() once. Unset fields keep their defaults. A session-FSM State
 * is reduced to a coarse PlayerStateCode before it is stored, and an optional "VSF:" prefix marks
 * the result.
 */
package com.sky.core.player.sdk.exception

import com.sky.core.player.sdk.common.AdStateCode
import com.sky.core.player.sdk.common.PlayerStateCode
import com.sky.core.player.sdk.common.SessionStateCode
import com.sky.core.player.sdk.sessionController.fsm.FinalState
import com.sky.core.player.sdk.sessionController.fsm.State
import com.sky.core.player.sdk.sessionController.fsm.StateActivatingDRM
import com.sky.core.player.sdk.sessionController.fsm.StateAddonManagerInit
import com.sky.core.player.sdk.sessionController.fsm.StateErrored
import com.sky.core.player.sdk.sessionController.fsm.StateFetchingAds
import com.sky.core.player.sdk.sessionController.fsm.StateFinished
import com.sky.core.player.sdk.sessionController.fsm.StateKilled
import com.sky.core.player.sdk.sessionController.fsm.StateLivePrerollRecovery
import com.sky.core.player.sdk.sessionController.fsm.StateLoading
import com.sky.core.player.sdk.sessionController.fsm.StateLoadingSeeking
import com.sky.core.player.sdk.sessionController.fsm.StateMakingPlayoutRequest
import com.sky.core.player.sdk.sessionController.fsm.StatePaused
import com.sky.core.player.sdk.sessionController.fsm.StatePlayerInitializing
import com.sky.core.player.sdk.sessionController.fsm.StatePlaying
import com.sky.core.player.sdk.sessionController.fsm.StateRebuffering
import com.sky.core.player.sdk.sessionController.fsm.StateRetrying
import com.sky.core.player.sdk.sessionController.fsm.StateSeeking
import com.sky.core.player.sdk.sessionController.fsm.StateWaitingForContent
import com.sky.core.player.sdk.sessionController.fsm.StateWaitingForPIN

internal class ErrorCodeBuilder(private val originalErrorCode: String) {

    /**
     * Left null unless set, in which case build() interpolates the literal text "null" in its
     * slot.
     */
    private var sessionStateCode: SessionStateCode? = null
    private var playerStateCode = PlayerStateCode.Null
    private var adState = AdStateCode.MainContent
    private var isVsf = false

    fun withSessionStateCode(sessionStateCode: SessionStateCode?): ErrorCodeBuilder = apply {
        this.sessionStateCode = sessionStateCode
    }

    fun withMachineState(state: State): ErrorCodeBuilder = apply {
        this.playerStateCode = state.toPlayerStateCode()
    }

    fun withAdState(state: AdStateCode): ErrorCodeBuilder = apply {
        this.adState = state
    }

    fun withVsf(isVsf: Boolean): ErrorCodeBuilder = apply {
        this.isVsf = isVsf
    }

    /**
     * Produces prefix, base code, session code, player code, and ad code. For example, base "E1"
     * with VSF on and no session code gives "VSF:E1:null:" followed by the player and ad codes.
     */
    fun build(): String =
        "${vsfPrefix()}$originalErrorCode:${sessionStateCode?.code}:${playerStateCode.code}:${adState.code}"

    private fun vsfPrefix() =
        if (isVsf) "VSF:" else ""

    /**
     * The when is exhaustive over State with no else branch, so adding a new State subtype forces
     * a decision here. Pre-playback and setup states all collapse to Null. LoadingSeeking reports
     * as Loading. Among final states, Errored maps to Null and Killed maps to Stopped.
     */
    private fun State.toPlayerStateCode(): PlayerStateCode =
        when (this) {
            is StateWaitingForContent,
            is StateMakingPlayoutRequest,
            is StateWaitingForPIN,
            is StateAddonManagerInit,
            is StateFetchingAds,
            is StatePlayerInitializing,
            is StateActivatingDRM,
            is StateLivePrerollRecovery,
            is StateRetrying -> PlayerStateCode.Null

            is StateLoading -> PlayerStateCode.Loading

            is StatePlaying -> PlayerStateCode.Playing

            is StateSeeking -> PlayerStateCode.Seeking

            is StateLoadingSeeking -> PlayerStateCode.Loading

            is StatePaused -> PlayerStateCode.Paused

            is StateRebuffering -> PlayerStateCode.Buffering

            is StateFinished -> PlayerStateCode.Finished

            is FinalState -> when (this) {
                is StateErrored -> PlayerStateCode.Null

                is StateKilled -> PlayerStateCode.Stopped
            }
        }

    companion object
}
