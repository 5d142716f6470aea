/*
 * Orders ad breaks ascending by start time, for sorting or ordered collections.
 */
package com.sky.core.player.sdk.addon.freewheel

import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

import kotlin.comparisons.compareValues

internal class AdBreakStartTimeComparator : Comparator<VmapAdBreak> {
  override fun compare(a: VmapAdBreak, b: VmapAdBreak): Int = compareValues(a.startTime, b.startTime)
}
