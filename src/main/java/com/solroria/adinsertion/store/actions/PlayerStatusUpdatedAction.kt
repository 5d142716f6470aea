/*
 * Reducer that records the latest player status by overwriting the field on the given state and
 * handing back that same object.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.events.PlayerStatus
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer

class PlayerStatusUpdatedAction(private val playerStatus: PlayerStatus) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.playerStatus = playerStatus

        return playerState
    }
}
