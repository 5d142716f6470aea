/*
 * Pairs a time range with an isContent flag, true by default.
 */
package com.solroria.common.time

data class VodPlaybackTimeRange(
  val timeRange: TimeRange,
  val isContent: Boolean = true
)
