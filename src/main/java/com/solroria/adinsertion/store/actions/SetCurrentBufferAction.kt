/*
 * Reducer that overwrites the current buffer value on the player state with the given Long and
 * returns the same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class SetCurrentBufferAction(private val currentBuffer: Long) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.currentBuffer = currentBuffer

        return playerState
    }
}
