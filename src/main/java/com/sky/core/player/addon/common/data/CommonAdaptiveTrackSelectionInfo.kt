/*
 * Immutable record of one adaptive track choice. It holds the selected, ideal and optional capped
 * track indices.
 */
package com.sky.core.player.addon.common.data

import com.sky.core.player.addon.common.internal.data.Bitrate

/**
 * It also carries bandwidth, buffer and reason data. The capped index and buffer-trend drop
 * percentage may be null.
 */
data class CommonAdaptiveTrackSelectionInfo(
    val trackType: Int,
    val selectedTrackIndex: Int,
    val idealTrackIndex: Int,
    val cappedTrackIndex: Int?,
    val bitrates: List<Bitrate>,
    val blocklistedTracks: Set<Long>,
    val allocatableBandwidth: Long,
    val allocatedBandwidth: Long,
    val selectionReason: CommonAdaptiveTrackSelectionReason,
    val bufferedDurationMs: Int,
    val measuredBandwidth: Long,
    val bandwidthFraction: Float,
    val bufHealthTrendBitrateDropPercentage: Float?
)
