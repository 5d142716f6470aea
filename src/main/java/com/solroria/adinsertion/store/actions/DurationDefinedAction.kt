/*
 * Reducer that records the given duration on the state, which is changed in place and then
 * returned.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class DurationDefinedAction(private val duration: Long) : PlayerStateActions.PlayerStateReducer {
  override fun reduce(playerState: PlayerState): PlayerState {
    return playerState.apply { this.duration = this@DurationDefinedAction.duration }
  }
}
