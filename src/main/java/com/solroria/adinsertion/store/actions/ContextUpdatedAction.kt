/*
 * Reducer that puts a new Android Context on the player state. The label assigns the action's
 * context rather than the state's own context.
 */
package com.solroria.adinsertion.store.actions

import android.content.Context
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class ContextUpdatedAction(private val context: Context) : PlayerStateActions.PlayerStateReducer {

  override fun reduce(playerState: PlayerState): PlayerState {
    return playerState.apply { this.context = this@ContextUpdatedAction.context }
  }
}
