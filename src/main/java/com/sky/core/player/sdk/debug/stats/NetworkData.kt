/*
 * Holds one network sample: per-interval deltas, since-start totals and the latest bandwidth
 * estimate.
 */
package com.sky.core.player.sdk.debug.stats

internal data class NetworkData(
  val totalStats: NetworkStatsData,
  val totalBandwidth: NetworkBandwidth,
  val processStats: NetworkStatsData,
  val processBandwidth: NetworkBandwidth,
  val bandwidthBps: Long
) : Data()
