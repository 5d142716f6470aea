/*
 * Holds the provider that a device health collector takes its video debug events from.
 */
package com.sky.core.player.sdk.debug

public data class DeviceHealthCollectorArgs(
    val videoDebugEventProvider: VideoDebugEventProvider
)
