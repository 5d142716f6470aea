/*
 * Checks that NetworkDataCollector treats its first sample as a baseline. Later samples report the
 * change since the previous counters. The counters come from a mutable TrafficStatsProvider that
 * the test edits between collect() calls.
 */
package com.sky.core.player.sdk.debug.stats

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkDataCollectorTest {

    /**
     * The fields are vars so the test can move the counters forward between samples.
     */
    private class Counters(
        override var totalRxBytes: Long = 0,
        override var totalTxBytes: Long = 0,
        override var uidRxBytes: Long = 0,
        override var uidTxBytes: Long = 0,
    ) : TrafficStatsProvider

    @Test
    fun firstSampleIsTheBaselineAndLaterSamplesReportTheChange() = runBlocking {
        val counters = Counters(totalRxBytes = 1000, totalTxBytes = 500, uidRxBytes = 100, uidTxBytes = 50)
        val collector = NetworkDataCollector(counters)

        val first = collector.collect()
        assertEquals(NetworkStatsData(0, 0), first.totalStats)
        // -1 is reported while no bandwidth estimate has been given.
        assertEquals(-1L, first.bandwidthBps)

        counters.totalRxBytes = 1300
        counters.totalTxBytes = 700
        counters.uidRxBytes = 160
        collector.onEstimatedBandwidthChanged(4_000L)
        val second = collector.collect()
        // Differences from the baseline: 1300 - 1000 = 300 received and 700 - 500 = 200 sent. For
        // the app, 160 - 100 = 60 received and 50 - 50 = 0 sent.
        assertEquals(NetworkStatsData(300, 200), second.totalStats)
        assertEquals(NetworkStatsData(60, 0), second.processStats)
        // Reports the last estimate passed to onEstimatedBandwidthChanged.
        assertEquals(4_000L, second.bandwidthBps)
        // less than a second has passed, so no bandwidth can be derived yet
        assertEquals(-1L, second.totalBandwidth.bandwidthBbps)
    }
}
