/*
 * The engine's latest adaptive track choice for one track type: the chosen, ideal and capped
 * track indexes, the bitrates and blocked tracks, bandwidth figures and why the choice was made.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo
import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionReason
import com.sky.core.player.addon.common.internal.data.Bitrate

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

/** The addons' form of the same choice: bitrates in bits per second, blocked indexes as a set. */
fun AdaptiveTrackSelectionInfo.toCommon(): CommonAdaptiveTrackSelectionInfo = CommonAdaptiveTrackSelectionInfo(
    trackType = trackType,
    selectedTrackIndex = selectedTrackIndex,
    idealTrackIndex = idealTrackIndex,
    cappedTrackIndex = cappedTrackIndex,
    bitrates = trackFormatBitrates.map { Bitrate.Bps(it) },
    blocklistedTracks = blockedTrackIndexes.map { it.toLong() }.toSet(),
    allocatableBandwidth = allocatableBandwidth,
    allocatedBandwidth = allocatedBandwidth,
    selectionReason = when (bandwidthReason) {
        AdaptiveTrackSelectionReason.Initial -> CommonAdaptiveTrackSelectionReason.Initial
        AdaptiveTrackSelectionReason.Adaptive -> CommonAdaptiveTrackSelectionReason.Adaptive
        AdaptiveTrackSelectionReason.Other -> CommonAdaptiveTrackSelectionReason.Unknown
    },
    bufferedDurationMs = bufferedDurationMs.toInt(),
    measuredBandwidth = measuredBandwidth,
    bandwidthFraction = bandwidthFraction,
    bufHealthTrendBitrateDropPercentage = bufHealthTrendBitrateDropPercentage,
)
