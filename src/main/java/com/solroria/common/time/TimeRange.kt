/*
 * Closed span between two ReTime values, with its length stored once as duration at construction;
 * contains tests both bounds inclusively.
 */
package com.solroria.common.time

import kotlin.ranges.ClosedRange

data class TimeRange(
  override val start: ReTime,
  override val endInclusive: ReTime
) : ClosedRange<ReTime> {
  val duration: ReTime = endInclusive - start

  override fun contains(value: ReTime): Boolean =
      start <= value && value <= endInclusive

  override fun isEmpty(): Boolean =
      start > endInclusive

  fun splitBy(times: List<ReTime>): List<TimeRange> {
    return emptyList()
  }
}
