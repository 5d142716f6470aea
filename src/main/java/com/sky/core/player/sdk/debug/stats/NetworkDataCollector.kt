/*
 * Samples device-wide and per-process traffic byte counters from a TrafficStatsProvider on each
 * collect call. It reports them two ways: the change since the previous call, and the total since
 * the first call with the whole seconds elapsed. The first call records the baseline counters and
 * start time, so its deltas and totals are zero. The latest estimate pushed through
 * onEstimatedBandwidthChanged is attached unchanged to every sample.
 */
package com.sky.core.player.sdk.debug.stats

internal class NetworkDataCollector(
  private val trafficStatsProvider: TrafficStatsProvider = DefaultTrafficStatsProvider()
) : DataCollector {

  private var firstProcessRx = 0L
  private var firstProcessTx = 0L
  private var firstTotalRx = 0L
  private var firstTotalTx = 0L

  private var prevTotalRx = 0L
  private var prevTotalTx = 0L
  private var prevProcessRx = 0L
  private var prevProcessTx = 0L

  private var samples = 0
  private var startTime = 0L
  /**
   * Stays -1 until onEstimatedBandwidthChanged is first called.
   */
  private var estimatedBandwidthBps = -1L

  override suspend fun collect(): NetworkData {
    samples++
    val totalRx = trafficStatsProvider.totalRxBytes
    val totalTx = trafficStatsProvider.totalTxBytes
    val processRx = trafficStatsProvider.uidRxBytes
    val processTx = trafficStatsProvider.uidTxBytes

    if (startTime == 0L) {
      startTime = System.nanoTime()
      firstTotalRx = totalRx
      firstTotalTx = totalTx
      firstProcessRx = processRx
      firstProcessTx = processTx
    }

    // A zero previous value counts as unset and is seeded with the current reading, so that
    // counter's delta is 0 on this sample.
    if (prevTotalRx == 0L) {
      prevTotalRx = totalRx
    }
    if (prevTotalTx == 0L) {
      prevTotalTx = totalTx
    }
    if (prevProcessRx == 0L) {
      prevProcessRx = processRx
    }
    if (prevProcessTx == 0L) {
      prevProcessTx = processTx
    }

    val totalStats = NetworkStatsData(
      totalRx - prevTotalRx,
      totalTx - prevTotalTx,
    )

    val processStats = NetworkStatsData(
      processRx - prevProcessRx,
      processTx - prevProcessTx,
    )

    val elapsedNanos = if (samples > 0) System.nanoTime() - startTime else 0L
    // Integer division truncates, so 2.9 s elapsed reports 2 and anything under one second reports
    // 0.
    val elapsedSeconds = elapsedNanos / 1_000_000_000L

    val totalBandwidth = NetworkBandwidth(
      totalRx - firstTotalRx,
      totalTx - firstTotalTx,
      elapsedSeconds,
    )

    val processBandwidth = NetworkBandwidth(
      processRx - firstProcessRx,
      processTx - firstProcessTx,
      elapsedSeconds,
    )

    prevTotalRx = totalRx
    prevTotalTx = totalTx
    prevProcessRx = processRx
    prevProcessTx = processTx

    return NetworkData(
      totalStats = totalStats,
      totalBandwidth = totalBandwidth,
      processStats = processStats,
      processBandwidth = processBandwidth,
      bandwidthBps = estimatedBandwidthBps,
    )
  }

  override fun onEstimatedBandwidthChanged(estimatedBandwidthBps: Long) {
    this.estimatedBandwidthBps = estimatedBandwidthBps
  }

  override fun tag(): String = "net"

  private companion object
}
