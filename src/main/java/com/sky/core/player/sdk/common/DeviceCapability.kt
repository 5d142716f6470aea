package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.BuildPropProvider

/** Player features that device lists can allow or deny. */
enum class DeviceCapabilityType {
    AUDIO_VIDEO_OPTIMIZATIONS,
    EAC3,
    TUNNELING,
    VIDEO_60FPS,
}

/** How a capability's device list is read (see AbstractDeviceCapabilityOverrideChecker.isAllowed). */
enum class DeviceCapabilityListType {
    ALLOW_ALL,
    DENY_ALL,
    ALLOW,
    DENY,
}

/** A device entry; a null or empty field matches every device. */
data class DeviceInfo(
    val manufacturer: String? = null,
    val device: String? = null,
    val model: String? = null,
    val product: String? = null,
)

/** Whether devices may use a capability: the list's [type] and its [list] of devices. */
data class DeviceCapability(
    val type: DeviceCapabilityListType,
    val list: List<DeviceInfo> = emptyList(),
)

/** A versioned set of capability lists; the newer [timestamp] wins. */
data class DeviceCapabilityLists(
    val schema: Int?,
    val timestamp: Long,
    val capabilities: Map<DeviceCapabilityType, DeviceCapability>,
)

/** Answers whether this device may use a capability. */
interface DeviceCapabilityOverrideChecker {
    fun hasCapability(capabilityType: DeviceCapabilityType, buildPropProvider: BuildPropProvider): Boolean
}
