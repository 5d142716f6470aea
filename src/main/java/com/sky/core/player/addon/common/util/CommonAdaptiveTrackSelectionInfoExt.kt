/*
 * Formats adaptive track selection info as one entry per bitrate, in bitrate order. Each bitrate's
 * position is the index matched against the blocklisted, selected, ideal and capped track indices.
 */
package com.sky.core.player.addon.common.util

import com.sky.core.player.addon.common.data.CommonAdaptiveTrackSelectionInfo

/**
 * Formats adaptive track selection information to a comma separated string of tracks, each in the format:
 *
 *`"[-]&lt;track bitrate&gt;[/indicator[:indicator]*]"`
 * <br>example output - `"225698, 698498/ideal:selected, -997698, 1992684/capped"`
 * <br>`'-'` marks a blocklisted track; the indicators are `'ideal'`, `'selected'` and `'capped'`.
 * @see CommonAdaptiveTrackSelectionInfo
 */
fun CommonAdaptiveTrackSelectionInfo.formatTracks(): String = buildString { formatTracks(this) }

/**
 * Appends to the caller's builder without clearing it, so the output can be embedded in a larger
 * string; an empty bitrate list appends nothing.
 */
fun CommonAdaptiveTrackSelectionInfo.formatTracks(sb: StringBuilder) {
    for ((index, bitRate) in bitrates.withIndex()) {
        if (index > 0) {
            sb.append(", ")
        }
        val isBlocked = blocklistedTracks.contains(index.toLong())
        val isSelected = index == selectedTrackIndex
        val isIdeal = index == idealTrackIndex
        val isCapped = cappedTrackIndex == index

        // [-]<track bitrate>[/ideal:selected:capped]
        if (isBlocked) {
            sb.append("-")
        }
        sb.append(bitRate)
        if (isSelected || isIdeal || isCapped) {
            sb.append("/")
        }
        // Indicators always appear in the order ideal, selected, capped, joined by colons; for
        // example, a track that is both ideal and capped renders as 1992684/ideal:capped.
        var needsSeparator = false
        if (isIdeal) {
            sb.append("ideal")
            needsSeparator = true
        }
        if (isSelected) {
            if (needsSeparator) {
                sb.append(":")
            }
            sb.append("selected")
            needsSeparator = true
        }
        if (isCapped) {
            if (needsSeparator) {
                sb.append(":")
            }
            sb.append("capped")
        }
    }
}
