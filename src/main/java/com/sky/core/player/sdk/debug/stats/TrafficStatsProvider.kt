/*
 * Source of the traffic byte counters NetworkDataCollector samples: device-wide totals and those
 * of this app's uid. The default reads them from android.net.TrafficStats.
 */
package com.sky.core.player.sdk.debug.stats

import android.net.TrafficStats
import android.os.Process

internal interface TrafficStatsProvider {
  val totalRxBytes: Long
  val totalTxBytes: Long
  val uidRxBytes: Long
  val uidTxBytes: Long
}

internal class DefaultTrafficStatsProvider : TrafficStatsProvider {
  override val totalRxBytes: Long
    get() = TrafficStats.getTotalRxBytes()

  override val totalTxBytes: Long
    get() = TrafficStats.getTotalTxBytes()

  override val uidRxBytes: Long
    get() = TrafficStats.getUidRxBytes(Process.myUid())

  override val uidTxBytes: Long
    get() = TrafficStats.getUidTxBytes(Process.myUid())
}
