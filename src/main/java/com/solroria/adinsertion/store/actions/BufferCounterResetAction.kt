/*
 * Reducer that resets the buffer counter through the state's own resetBufferCounter method and
 * returns that state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class BufferCounterResetAction : PlayerStateActions.PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        return playerState.apply { resetBufferCounter() }
    }
}
