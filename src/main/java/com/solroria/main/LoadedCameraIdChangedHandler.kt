/*
 * Notifies the player through onLoadedCameraIdChanged that its loaded camera id has changed.
 */
package com.solroria.main

internal fun AdSupportedPlayer.handleLoadedCameraIdChanged(cameraId: String?) {
    this.onLoadedCameraIdChanged()
}
