/*
 * Reducer that stores the given CDN name on the state. The label picks the action's cdn over the
 * state's own property.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class CDNAction(private val cdn: String) : PlayerStateActions.PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        return playerState.apply { this.cdn = this@CDNAction.cdn }
    }
}
