/*
 * Holds the playlist parser's state: DRM key, VOD flag, PDT time ranges with a cursor, PDT values,
 * SCTE ad cues and a preroll flag. Ranges are looked up by PDT, and a PDT's offset is summed from
 * the ranges before its own.
 */
package com.solroria.main.parser

import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.main.ads.models.ScteAdCue

internal data class ParserState(
  val currentDrmKey: String? = null,
  val isVod: Boolean = false,
  val timeRanges: MutableList<PdtTimeRanges> = mutableListOf(),
  val currentRangeIndex: Int = 0,
  val originalPdt: ReTime = ReTime.ZERO_TIME,
  val currentPdt: ReTime = ReTime.ZERO_TIME,
  val adCues: Set<ScteAdCue> = setOf(),
  val prerollAdded: Boolean = false
) {
    /**
     * An out-of-bounds cursor is clamped to the last or first range instead of failing; the result
     * is null only when there are no ranges.
     */
    val currentTimeRange: PdtTimeRanges?
        get() = when {
            timeRanges.isEmpty() -> null
            currentRangeIndex >= timeRanges.size -> timeRanges.lastOrNull()
            currentRangeIndex < 0 -> timeRanges.firstOrNull()
            else -> timeRanges[currentRangeIndex]
        }

    /**
     * Checks the cursor against the list passed in, not this state's own timeRanges.
     */
    fun timeRangeExistsAtCurrentIndex(timeRanges: List<PdtTimeRanges>): Boolean = timeRanges.isNotEmpty() && (currentRangeIndex >= 0 && currentRangeIndex < timeRanges.size)

    /**
     * Calculates the offset of the given PDT from the time-ranges that precede it
     */
    fun calculateOffsetForPdt(pdt: ReTime): ReTime {
        if (timeRanges.count() < 2) return Seconds(0L) // If there's only one time-range, offset is not needed.

        val currentTimeRangeIndex = getIndexForPdt(pdt)
        return if (currentTimeRangeIndex == null || currentTimeRangeIndex < 0)
            Seconds(0L)
        else {
            var lastEndTime: ReTime? = null;
            // The first preceding range only sets lastEndTime; each later one adds the previous
            // range's end minus its own start and becomes the previous range. For a PDT in range 2,
            // where range 0 ends at 10s and range 1 starts at 4s, the offset is 10 − 4 = 6s.
            timeRanges.subList(0, currentTimeRangeIndex).fold<PdtTimeRanges, ReTime>(initial = ReTime.ZERO_TIME) { offset, curr ->
                if (lastEndTime == null) {
                    lastEndTime = curr.pdtTimeRange.endInclusive
                    offset
                } else {
                    val gap = lastEndTime!! - curr.pdtTimeRange.start
                    lastEndTime = curr.pdtTimeRange.endInclusive
                    offset + gap
                }
            }
        }
    }

    fun getIndexForPdt(pdt: ReTime) = if (timeRanges.isNotEmpty()) {
        // Both bounds are inclusive. The result is -1 when no range holds the PDT and null only
        // for an empty list.
        timeRanges.indexOfFirst { pdt >= it.pdtTimeRange.start && pdt <= it.pdtTimeRange.endInclusive }
    } else {
        null
    }
}
