/*
 * Reducer that replaces the state's adsModuleData with the supplied data. The this@ label is
 * needed because both the action and the state have a property named adsModuleData.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData

class AdsModuleDataUpdatedAction(private val adsModuleData: AdsModuleData) : PlayerStateActions.PlayerStateReducer {

  override fun reduce(playerState: PlayerState): PlayerState {
    return playerState.apply { this.adsModuleData = this@AdsModuleDataUpdatedAction.adsModuleData }
  }
}
