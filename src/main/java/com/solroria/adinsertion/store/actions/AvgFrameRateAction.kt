/*
 * Reducer that records the average frame rate on the state. The this@ label selects the action's
 * value over the state's property of the same name.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class AvgFrameRateAction(private val avgFrameRate: Float) : PlayerStateActions.PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        return playerState.apply { this.avgFrameRate = this@AvgFrameRateAction.avgFrameRate }
    }
}
