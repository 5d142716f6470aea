package com.sky.core.player.sdk.util

/** Gives an id unique to the device (from the DRM system). */
interface UniqueDeviceIdProvider {
    fun getDrmDeviceId(): String
}
