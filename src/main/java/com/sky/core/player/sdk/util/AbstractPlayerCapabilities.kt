package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.DeviceCapabilityOverrideChecker

/**
 * Class to contain Capabilities for each player
 */
internal abstract class AbstractPlayerCapabilities(
    private val buildPropProvider: BuildPropProvider,
    private val deviceCapabilityChecker: DeviceCapabilityOverrideChecker,
    private val hardware: HardwareCapabilities
) : Capabilities
