/*
 * Reducer that marks an ad request as sent by adding an entry from the scheduled ad event's start
 * time to true, then assigning the result back to loadAdRequestSendMap.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.androidadinsertion.model.PreparedAdEvent

class LoadAdRequestAction(private val preparedAdEvent: PreparedAdEvent) : PlayerStateActions.PlayerStateReducer {
    override fun reduce(state: PlayerState): PlayerState {
        val loadAdRequestSendMap = state.loadAdRequestSendMap
        state.loadAdRequestSendMap = loadAdRequestSendMap.plus(Pair(preparedAdEvent.scheduledAdEvent.startTime, true))
        return state
    }
}
