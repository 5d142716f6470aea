/*
 * Decides which playback features are allowed by combining device override checks with hardware
 * capabilities. Most features depend only on a DeviceCapabilityType check, while EAC3 and Dolby
 * Atmos also need hardware support.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.DeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.DeviceCapabilityType

class PlayerCapabilities(
    private val buildPropProvider: BuildPropProvider,
    private val deviceCapabilityChecker: DeviceCapabilityOverrideChecker,
    override val hardware: HardwareCapabilities,
) : AbstractPlayerCapabilities(
    buildPropProvider,
    deviceCapabilityChecker,
    hardware,
) {
    /**
     * This is evaluated again on every access, and it gates both EAC3 and Dolby Atmos.
     */
    private val isEac3DecoderAllowed: Boolean
        get() = deviceCapabilityChecker.hasCapability(
            DeviceCapabilityType.EAC3, buildPropProvider,
        )

    override fun is60fpsAllowed(): Boolean = deviceCapabilityChecker.hasCapability(
        DeviceCapabilityType.VIDEO_60FPS,
        buildPropProvider,
    )

    override fun isAudioVideoOptimizationsCapableAndAllowed(): Boolean =
        deviceCapabilityChecker.hasCapability(
            DeviceCapabilityType.AUDIO_VIDEO_OPTIMIZATIONS,
            buildPropProvider,
        )

    /**
     * Atmos needs two things: hardware support, and the EAC3 allowance. Without EAC3 permission,
     * Atmos-capable hardware still returns false.
     */
    override fun isDolbyAtmosCapableAndAllowed(): Boolean {
        return hardware.isHardwareDolbyAtmosCapable() && isEac3DecoderAllowed
    }

    override fun isEac3CapableAndAllowed(): Boolean {
        return hardware.isHardwareEac3Capable() && isEac3DecoderAllowed
    }

    /**
     * Tunnelling depends only on the override check and looks at no hardware capability.
     */
    override fun isTunnelingCapableAndAllowed(): Boolean =
        deviceCapabilityChecker.hasCapability(DeviceCapabilityType.TUNNELING, buildPropProvider)

    companion object
}
