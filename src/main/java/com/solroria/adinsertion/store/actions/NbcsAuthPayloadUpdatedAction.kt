/*
 * Reducer that stores the given auth payload on the player state, changing the passed instance in
 * place and returning that same object.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.auth.NbcsAuthPayload
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class NbcsAuthPayloadUpdatedAction(private val payload: NbcsAuthPayload) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.nbcsAuthPayload = payload

        return playerState
    }
}
