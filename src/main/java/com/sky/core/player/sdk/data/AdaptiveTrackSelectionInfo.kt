/*
 * The engine's latest adaptive track choice for one track type: the chosen, ideal and capped
 * track indexes, the bitrates and blocked tracks, bandwidth figures and why the choice was made.
 */
package com.sky.core.player.sdk.data

data class AdaptiveTrackSelectionInfo(
    val trackType: Int,
    val selectedTrackIndex: Int,
    val idealTrackIndex: Int,
    val cappedTrackIndex: Int,
    val trackFormatBitrates: List<Int>,
    val blockedTrackIndexes: List<Int>,
    val allocatableBandwidth: Long,
    val allocatedBandwidth: Long,
    val bandwidthReason: AdaptiveTrackSelectionReason,
    val bufferedDurationMs: Long,
    val measuredBandwidth: Long,
    val bandwidthFraction: Float,
    val bufHealthTrendBitrateDropPercentage: Float,
)

enum class AdaptiveTrackSelectionReason { Initial, Adaptive, Other }
