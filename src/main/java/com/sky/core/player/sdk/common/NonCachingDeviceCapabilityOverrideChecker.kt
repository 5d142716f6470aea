package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.util.BuildPropProvider

/**
 * Answers from the remote configuration's mobile capability lists, read on every call (the
 * configuration may be refetched at any time); a capability the remote configuration does not
 * list is answered by [fallback].
 */
class NonCachingDeviceCapabilityOverrideChecker(
    private val configurationCache: ConfigurationCache,
    private val fallback: DeviceCapabilityOverrideChecker,
) : AbstractDeviceCapabilityOverrideChecker() {

    override fun hasCapability(capabilityType: DeviceCapabilityType, buildPropProvider: BuildPropProvider): Boolean {
        val (configuration, _) = configurationCache.getConfigAndFailure()
        val capability = configuration.mobileCapabilities[capabilityType]
            ?: return fallback.hasCapability(capabilityType, buildPropProvider)
        return isAllowed(capability, buildPropProvider)
    }
}
