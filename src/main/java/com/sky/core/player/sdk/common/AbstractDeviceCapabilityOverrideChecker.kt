/*
 * Decides whether a device capability is allowed by matching the device's build properties against
 * the capability's list type and device list. ALLOW_ALL and DENY_ALL ignore the device. ALLOW and
 * DENY ask isInDeviceList, which passes when any entry matches on all four fields.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.BuildPropProvider

public abstract class AbstractDeviceCapabilityOverrideChecker : DeviceCapabilityOverrideChecker {
    private fun isInDeviceList(list: List<DeviceInfo>, provider: BuildPropProvider): Boolean {
        // An entry with all four fields null or empty matches every device. For example, an entry
        // with only manufacturer set matches every model from that manufacturer.
        return list.any { deviceInfo ->
            isNullOrEmptyOrEqualTo(deviceInfo.manufacturer, provider.manufacturer)
                    && isNullOrEmptyOrEqualTo(deviceInfo.device, provider.device)
                    && isNullOrEmptyOrEqualTo(deviceInfo.model, provider.model)
                    && isNullOrEmptyOrEqualTo(deviceInfo.product, provider.product)
        }
    }

    private fun isNullOrEmptyOrEqualTo(s: String?, expected: String?): Boolean {
        // A null or empty entry field acts as a wildcard, and the comparison ignores case. A
        // non-empty entry field never matches a null provider value.
        return s == null || s.isEmpty() || s.equals(expected, true)
    }

    /**
     * Checks if a capability is allowed based on the supplied list and build properties of the device.
     *
     * @param capability The device capability to check against. This may be null, in which case
     * false is returned.
     * @param buildPropProvider The device build properties to match against.
     * @return True if the capability is allowed.
     */
    protected fun isAllowed(capability: DeviceCapability?, buildPropProvider: BuildPropProvider): Boolean {
        if (capability == null) {
            return false
        }
        val (type, list) = capability
        // Under ALLOW an empty device list denies every device, and under DENY it allows every
        // device.
        return when (type) {
            DeviceCapabilityListType.ALLOW_ALL -> true
            DeviceCapabilityListType.DENY_ALL -> false
            DeviceCapabilityListType.ALLOW -> isInDeviceList(list, buildPropProvider)
            DeviceCapabilityListType.DENY -> !isInDeviceList(list, buildPropProvider)
        }
    }
}
