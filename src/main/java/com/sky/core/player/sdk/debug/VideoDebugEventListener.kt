/*
 * Receives video playback debug events. Every method has an empty default body, so an implementer
 * overrides only the events it cares about.
 */
package com.sky.core.player.sdk.debug

import com.sky.core.player.sdk.common.PlayerState

public interface VideoDebugEventListener {

    /**
     * VideoDebugEvent which is fired when the memory limiter changes; memory information is also provided
     * for logging purposes
     *
     * @param limiterInPlace if true, then debug event will log that memory limiter is live. If false, then log that
     * it has been rectified
     * @param usedMemoryInBytes used memory in bytes
     * @param memoryLimitInBytes The memory limit threshold
     */
    public fun onMemoryLimiterChanged(limiterInPlace: Boolean, usedMemoryInBytes: Long, memoryLimitInBytes: Long) {}

    /**
     * The provider calls this with trackType 0 for video or 1 for audio. It calls it only for
     * selected tracks, so isSelected is always true. properties comes from the track format.
     */
    public fun onTrackSelectionChanged(
        trackType: Int,
        codecs: String?,
        trackDebugString: String?,
        isSelected: Boolean,
        properties: Map<*, *>
    ) {
    }

    /**
     * The provider passes on the five counters from the engine's allocation event unchanged.
     */
    public fun onAllocationChanged(
        allocated: Int,
        released: Int,
        reserved: Int,
        target: Int,
        allowedRespace: Int
    ) {
    }

    public fun onPlayerStateChanged(state: PlayerState) {}

    public fun onVideoDurationChanged(duration: Long) {}

    public fun onSurfaceSizeChanged(width: Int, height: Int) {}

    public fun onVideoSizeChanged(width: Int, height: Int, ratio: Float) {}

    public fun onVideoFramesDroppedChanged(droppedCount: Int) {}

    public fun onBufferHealthChanged(bufferedMs: Long, targetMs: Long, bufferTotal: Long) {}

    public fun onLiveEdgeDeltaChanged(liveEdgeDelta: Long) {}

    public fun onPlaybackSpeedChanged(speed: Float) {}

    /**
     * type is 0 for video or 1 for audio. The provider drops bitrate events for any other track
     * type.
     */
    public fun onTrackBitrateChanged(type: Int, bitrate: Int) {}

    public fun onVideoFramesPerSecondChanged(fps: Float) {}

    public fun onEstimatedBandwidthChanged(estimatedBandwidth: Long) {}

    public fun onMaxVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int) {}

    public fun onMinVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int) {}

    /**
     * Both caps are nullable here, while the resolution caps require a non-null applied cap.
     */
    public fun onMaxVideoBitrateCapChanged(usedCap: Int?, appliedCap: Int?) {}

    public fun onMinVideoBitrateCapChanged(appliedCap: Int?) {}
}
