/*
 * Reducer that sets the closed caption language through setCCLang and returns the same state
 * instance.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions

class CCLangAction(private val lang: String) : PlayerStateActions.PlayerStateReducer {
  override fun reduce(playerState: PlayerState): PlayerState {
    return playerState.apply { setCCLang(lang) }
  }
}
