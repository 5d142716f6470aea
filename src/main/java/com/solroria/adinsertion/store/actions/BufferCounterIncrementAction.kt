/*
 * Reducer that adds one to the state's buffer counter and returns the same mutated state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class BufferCounterIncrementAction : PlayerStateActions.PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        return playerState.apply { bufferCounter++ }
    }
}
