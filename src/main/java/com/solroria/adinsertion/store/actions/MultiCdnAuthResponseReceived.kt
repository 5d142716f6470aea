/*
 * Reducer that stores the received multi-CDN auth response on the player state, replacing any
 * earlier one, and returns the same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.auth.NbcMultiCdnAuthResponse
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class MultiCdnAuthResponseReceived(private val response: NbcMultiCdnAuthResponse) : PlayerStateActions.PlayerStateReducer {

    override fun reduce(state: PlayerState): PlayerState {
        state.multiCdnAuthResponse = response
        return state
    }
}
