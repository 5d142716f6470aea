/*
 * Reducer that replaces the player state's whole list of SCTE tag info with the given list,
 * without appending to it, then returns it.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer
import com.solroria.androidadinsertion.util.ScteTagInfo

data class SCTEMessagesUpdatedAction(val splices: List<ScteTagInfo>) :
    PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.splices = splices

        return playerState
    }
}
