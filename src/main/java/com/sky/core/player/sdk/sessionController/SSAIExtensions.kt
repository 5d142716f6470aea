/*
 * Helpers that pick the ad breaks to pass on for SSAI playback and build session options whose
 * start position points into the stitched stream. The start position comes from the options first,
 * then from the given value, defaulting to 0. At 0 it jumps to a pre-roll's start time; otherwise
 * a main-content position is converted to a stitched position.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.shared.utils.StitchedUtils

/**
 * In-stream sessions get no breaks. With SSAI disabled, every break is returned unfiltered.
 * Otherwise only breaks carrying at least one ad remain, so a list with one empty and one filled
 * break yields just the filled one.
 */
internal fun getSSAIdBreaks(
    inStream: Boolean,
    adBreakData: List<AdBreakData>,
    isSsaiEnabled: Boolean = true
) =
    when {
        inStream -> emptyList()
        !isSsaiEnabled -> adBreakData
        else -> adBreakData.filter { adBreak ->
            adBreak.ads.isNotEmpty()
        }
    }

/**
 * Check for a pre roll ad and return the start time if there is one.
 * @param startPosition The start position for the record options.
 * @param startPositionInMilliseconds The start position from the session options.
 * @param stitchedAdBreakData The stitched ad breaks.
 * @return The start position of the pre roll ad or the calculated start position.
 */
private fun checkForPreRollAd(
    startPosition: Long?,
    startPositionInMilliseconds: Long?,
    stitchedAdBreakData: List<AdBreakData>
): Long {
    // The options' start position wins over startPosition; for example, options 5000 and
    // startPosition 9000 gives 5000.
    val stPosition = when {
        startPositionInMilliseconds != null -> startPositionInMilliseconds
        startPosition != null -> startPosition
        else -> 0L
    }
    // Only a start at 0 looks for a pre-roll. The first pre-roll with a start time returns that
    // time unconverted; a pre-roll without a start time falls through to the conversion.
    if (stPosition == 0L) {
        stitchedAdBreakData.firstOrNull {
            it.positionWithinStream?.type == AdPositionType.PreRoll
        }?.let {
            it.startTime?.let { startTime ->
                return startTime
            }
        }
    }
    return StitchedUtils.convertMainContentToStitchedPositionInMillis(stitchedAdBreakData, stPosition)
}

/**
 * Make the session options for the record options
 * @param startPosition The start position.
 * @param recordOptions The session options.
 * @param stitchedAdBreakData The stitched ad breaks.
 * @return The session options
 */
internal fun makeSessionOptions(
    startPosition: Long?,
    recordOptions: SessionOptions,
    stitchedAdBreakData: List<AdBreakData>
): SessionOptions {
    val newStPosition = checkForPreRollAd(
        startPosition,
        recordOptions.startPositionInMilliseconds,
        stitchedAdBreakData
    )
    // Only the start position changes; every other option is copied from recordOptions.
    return recordOptions.copy(startPositionInMilliseconds = newStPosition)
}
