/*
 * Declares player capability queries, each combining device support with whether the feature is
 * allowed.
 */
package com.sky.core.player.sdk.util

/**
 * Contains information about the capabilities of the player and the capabilities the user has chosen to use.
 */
interface Capabilities {
    /** Returns true if sDK & device is tunneling capable */
    fun isTunnelingCapableAndAllowed(): Boolean

    /** Returns true if sDK & device is Dolby Atmos capable */
    fun isDolbyAtmosCapableAndAllowed(): Boolean

    /** Returns true if sDK & device is Enhanced AC3 capable */
    fun isEac3CapableAndAllowed(): Boolean

    /** Returns true if sDK audio video optimizations are enabled */
    fun isAudioVideoOptimizationsCapableAndAllowed(): Boolean

    /** Returns true if the sDK is 60fps capable*/
    fun is60fpsAllowed(): Boolean

    /**
     * Raw device support, kept apart from the allowed checks above so both can be consulted.
     */
    val hardware: HardwareCapabilities
}
