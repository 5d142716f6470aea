/*
 * Reducer that clears the bookkeeping kept for one ad event in the player state, then returns that
 * same state.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions.PlayerStateReducer
import com.solroria.androidadinsertion.model.PreparedAdEvent

class RemovePreviousAdBreak(private val adEvent: PreparedAdEvent) : PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        // Entries equal to the resolved cue id are removed, and if none match the set keeps its
        // contents.
        playerState.emittedAdEvents = playerState.emittedAdEvents
                .filter {
                    it != adEvent.resolvedAdCue.id
                }
                .toSet()

        // The map is keyed by start time, so any request recorded at this event's start is
        // dropped.
        playerState.loadAdRequestSendMap = playerState.loadAdRequestSendMap
                .filterKeys { it != adEvent.scheduledAdEvent.startTime }

        return playerState
    }
}
