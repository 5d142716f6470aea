/*
 * Reducer that stores the given PsshInfo on the player state, mutating and returning the same
 * instance, so a null info clears the stored value.
 */
package com.solroria.adinsertion.store.actions

import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateActions
import com.solroria.androidadinsertion.model.PsshInfo

class AddPsshInfoAction(val info: PsshInfo?) : PlayerStateActions.PlayerStateReducer {
    override fun reduce(playerState: PlayerState): PlayerState {
        playerState.psshInfo = info
        return playerState
    }
}
