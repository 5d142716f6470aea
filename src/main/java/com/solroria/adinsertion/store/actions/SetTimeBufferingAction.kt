/*
 * Reducer that overwrites the time-buffering value on the player state with the given Long and
 * returns the same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class SetTimeBufferingAction(private val timeBuffering: Long) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.timeBuffering = timeBuffering

        return playerState
    }
}
