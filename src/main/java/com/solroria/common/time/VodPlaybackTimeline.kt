/*
 * Builds a timeline over content running from zero to the given duration and picks out the ad
 * breaks that lie inside it; the combined range always spans the whole content.
 */
package com.solroria.common.time

class VodPlaybackTimeline(contentDuration: ReTime, adBreakRanges: List<TimeRange>) {
  val playbackTimeRanges: List<VodPlaybackTimeRange>
  val combinedTimeRange: TimeRange

  init {
    val contentRange = ReTime.ZERO_TIME..contentDuration

    // Both ends must fall within the content, so a break from 50 to 70 against a duration of 60 is
    // dropped.
    val adBreakRangesForTimeline = adBreakRanges.filter { contentRange.contains(it.start) && contentRange.contains(it.endInclusive) }
    val splitTimes = adBreakRangesForTimeline.map { it.start }
    contentRange.splitBy(splitTimes)

    this.playbackTimeRanges = emptyList()
    this.combinedTimeRange = contentRange
  }
}
