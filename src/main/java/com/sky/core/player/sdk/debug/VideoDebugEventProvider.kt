/*
 * Hands the engine's debug events (VideoDebugEventListener) to the listeners registered with it, and
 * takes the quality caps the session applies.
 */
package com.sky.core.player.sdk.debug

interface VideoDebugEventProvider {
    fun registerVideoDebugEventListener(listener: VideoDebugEventListener)

    fun unregisterVideoDebugEventListener(listener: VideoDebugEventListener)

    fun onMaxVideoBitrateCapChanged(usedCap: Int?, appliedCap: Int?)

    fun onMaxVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int)

    fun onMinVideoBitrateCapChanged(appliedCap: Int)

    fun onMinVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int)
}
