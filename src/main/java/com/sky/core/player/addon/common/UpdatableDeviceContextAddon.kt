/*
 * An addon that must hear of a new device context (for example when the host activity changes).
 */
package com.sky.core.player.addon.common

interface UpdatableDeviceContextAddon : Addon {
    fun updateDeviceContext(deviceContext: DeviceContext)
}
