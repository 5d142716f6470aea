/*
 * Capabilities for one session. Every capability query forwards unchanged to the player-wide
 * Capabilities, so answers always match the player's. The class also holds the session item and
 * options, and the options can be replaced while the instance stays in use.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.HardwareCapabilities

internal open class SessionCapabilities(
    private var sessionOptions: SessionOptions,
    private val sessionItem: SessionItem,
    private val playerCapabilities: Capabilities
) : Capabilities {
    override fun is60fpsAllowed(): Boolean {
        return playerCapabilities.is60fpsAllowed()
    }

    override fun isAudioVideoOptimizationsCapableAndAllowed(): Boolean {
        return playerCapabilities.isAudioVideoOptimizationsCapableAndAllowed()
    }

    override fun isDolbyAtmosCapableAndAllowed(): Boolean {
        return playerCapabilities.isDolbyAtmosCapableAndAllowed()
    }

    override fun isEac3CapableAndAllowed(): Boolean {
        return playerCapabilities.isEac3CapableAndAllowed()
    }

    override fun isTunnelingCapableAndAllowed(): Boolean {
        return playerCapabilities.isTunnelingCapableAndAllowed()
    }

    override val hardware: HardwareCapabilities
        get() = playerCapabilities.hardware

    /**
     * Replaces the held options in place; the session item and the forwarded player capabilities
     * stay fixed.
     */
    fun updateSessionOptions(newOptions: SessionOptions) {
        this.sessionOptions = newOptions
    }
}
