/*
 * Hands the string-keyed map of available cameras to the player's onAvailableCameras callback.
 */
package com.solroria.main

internal fun AdSupportedPlayer.handleAvailableCameras(availableCameras: MutableMap<String, Camera>) {
    this.onAvailableCameras(availableCameras)
}
