/*
 * Reducer that sets whether the primary CDN source is used by overwriting the player state's flag,
 * then returns that state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class SetUsePrimaryCdnSourceAction(private val usePrimaryCdnSource: Boolean) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.usePrimaryCdnSource = usePrimaryCdnSource

        return playerState
    }
}
