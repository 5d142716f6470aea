/*
 * Reducer that sets the player state's restart flag to the given value, true or false, and returns
 * the same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class RestartPlayerAction(private val shouldRestart: Boolean) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.shouldRestart = shouldRestart

        return playerState
    }
}
