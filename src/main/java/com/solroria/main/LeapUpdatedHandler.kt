/*
 * Forwards an updated Leap to the player's onLeapUpdated callback as it is.
 */
package com.solroria.main

import com.solroria.common.models.leap.Leap

internal fun AdSupportedPlayer.handleLeapUpdated(leap: Leap) {
    this.onLeapUpdated(leap)
}
