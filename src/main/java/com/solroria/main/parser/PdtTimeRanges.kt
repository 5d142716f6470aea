/*
 * Pairs a program-date-time range with a second range, currentTimeRange.
 */
package com.solroria.main.parser

import com.solroria.common.time.TimeRange

data class PdtTimeRanges(
  val pdtTimeRange: TimeRange,
  val currentTimeRange: TimeRange
)
