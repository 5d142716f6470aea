/*
 * Bundles the ad, controller, config, player and manifest slices into one ReKotlin state object.
 */
package com.solroria.main.redux.state

import com.solroria.androidadinsertion.redux.state.AdState
import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.androidadinsertion.redux.state.ControllerState
import com.solroria.androidadinsertion.redux.state.ManifestState
import org.rekotlin.StateType

/**
 * Every slice defaults to null, so AppState() starts empty and readers must handle missing slices.
 */
data class AppState(
    val adState: AdState? = null,
    val controllerState: ControllerState? = null,
    val configState: ConfigState? = null,
    val playerState: PlayerState? = null,
    val manifestState: ManifestState? = null
): StateType {
}
