/*
 * Text to display, with its show and reshow timings.
 */
package com.solroria.common.models.leap

import kotlin.math.abs

data class DisplayText(val text: String, val durationToShow: Int, val reShowTime: Int) {
  /**
   * A durationToShow below -1, such as -5, gives 5; any other value gives 0.
   */
  val randomizedDurationPeriod = if (this.durationToShow < -1) abs(this.durationToShow) else 0
}
