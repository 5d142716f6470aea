package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.DeviceCapabilityOverrideChecker

/**
 * Class to contain Capabilities for each player
 */
abstract class AbstractPlayerCapabilities(
    private val buildPropProvider: BuildPropProvider,
    private val deviceCapabilityChecker: DeviceCapabilityOverrideChecker,
    hardware: HardwareCapabilities
) : Capabilities
