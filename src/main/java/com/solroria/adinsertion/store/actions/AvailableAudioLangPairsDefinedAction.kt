/*
 * Reducer that sets the state's available audio language pairs to the given list, mutating the
 * passed state and returning that same instance.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.androidadinsertion.model.Pair

class AvailableAudioLangPairsDefinedAction(private val langs: ArrayList<Pair<String>>) : PlayerStateActions.PlayerStateReducer {
  override fun reduce(playerState: PlayerState): PlayerState {
    return playerState.apply { availableAudioLangPairs = langs }
  }
}
