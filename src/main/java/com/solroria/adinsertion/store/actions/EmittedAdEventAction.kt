/*
 * Reducer that records an emitted ad event by adding its resolved ad cue's id to the state's
 * emittedAdEvents.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.androidadinsertion.model.PreparedAdEvent

class EmittedAdEventAction(private val preparedAdEvent: PreparedAdEvent) : PlayerStateActions.PlayerStateReducer {
    override fun reduce(state: PlayerState): PlayerState {
        val emittedAdEvents = state.emittedAdEvents
        val resolvedAdCue = preparedAdEvent.resolvedAdCue
        // plus returns a new collection, which replaces the old field value.
        state.emittedAdEvents = emittedAdEvents.plus(resolvedAdCue.id)
        return state
    }
}
