/*
 * Forwards the boolean restart flag to the player's restartRePlayer method as it is.
 */
package com.solroria.main

internal fun AdSupportedPlayer.handleRestartRePlayer(restartRePlayer: Boolean) {
    this.restartRePlayer(restartRePlayer)
}
