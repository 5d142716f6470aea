/*
 * Declares what the device hardware supports. It offers boolean checks for 4K, high-end status,
 * HDR, Dolby Vision, audio and video codecs and DRM revocation. It also has properties for DRM
 * security level, current and maximum HDCP levels, colour spaces and audio codec names.
 * Capabilities exposes an instance as hardware, and AbstractHardwareCapabilities supplies the
 * colour-space list.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.SupportedColorSpace
import com.sky.core.player.sdk.data.DrmType

/**
 * In AbstractHardwareCapabilities, the colour-space list always contains SDR, has no duplicates
 * and is sorted by priority.
 */
interface HardwareCapabilities {
    /**
     * Gets if the Device is 4k capable.
     */
    fun isHardware4kCapable(): Boolean

    /**
     * Decides if a device is high end.
     */
    fun isHardwareHighEnd(): Boolean

    /**
     * Gets if the Device is HDR capable.
     */
    fun isHardwareHdrCapable(): Boolean

    /**
     * Gets if the Device is Dolby Vision capable.
     */
    fun isHardwareDolbyVisionCapable(): Boolean

    /**
     * Gets whether the device is Dolby Atmos capable or not
     *
     * @return Returns true if the device is dolby atmos capable
     */
    fun isHardwareDolbyAtmosCapable(): Boolean

    /**
     * Gets if the Device is EAC3 capable.
     */
    fun isHardwareEac3Capable(): Boolean

    /**
     * Gets if the Device is AC3 capable.
     */
    fun isHardwareAc3Capable(): Boolean

    /**
     * Gets if the Device is AC4 capable.
     */
    fun isHardwareAc4Capable(): Boolean

    /**
     * Gets if the Device is EAC3 JOC capable.
     */
    fun isHardwareEac3JocCapable(): Boolean

    /**
     * Gets if the Device is H265 capable.
     */
    fun isHardwareH265Capable(): Boolean

    /**
     * Unlike the other checks, this one takes an argument: the DRM type whose revocation is
     * queried.
     */
    fun isHardwareDrmRevoked(drmType: DrmType): Boolean

    /**
     * Gets the DRM Security Level of the Device
     */
    val hardwareDrmSecurityLevel: String

    /**
     * Get the current HDCP level from the device
     */
    val hardwareHDCPLevel: CvHdcpLevel

    /**
     * Get the maximum HDCP level supported from the device
     */
    val hardwareMaxHDCPLevel: CvHdcpLevel

    /**
     * Gets which colour spaces are supported by the hardware
     *
     * Returns a prioritised list of colour spaces
     */
    val hardwareSupportedColorSpaces: List<SupportedColorSpace>

    /**
     * Gets which audio codecs are supported by the hardware
     *
     * Returns a list of audio codecs
     */
    val supportedAudioCodecs: List<String>
}
