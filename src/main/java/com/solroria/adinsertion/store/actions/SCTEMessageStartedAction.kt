/*
 * Reducer that stores one splice info section on the player state, replacing any earlier one, and
 * returns that same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer
import com.solroria.scte35.SpliceInfoSection

data class SCTEMessageStartedAction(val splice: SpliceInfoSection) :
    PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.splice = splice

        return playerState
    }
}
