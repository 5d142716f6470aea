/*
 * Turns a stack of network samples into four chart series: received bytes for the device and the
 * process, bandwidth, and estimated bandwidth. Each series reads the stack oldest to newest, and
 * null samples or fields become defaults. NetworkFormatter turns the newest value of each series
 * into its legend text. The scale ceilings are kept in fields and only ever grow across calls, so
 * one instance should serve one stream of samples to keep the charts stable.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.NetworkData
import java.util.Stack

internal class NetworkDataTransformer : DataTransformer<NetworkData?> {
    private val formatter = NetworkFormatter()

    /**
     * These ceilings outlive each transform call and never shrink; e.g. a peak of 2000 bytes sets
     * the byte scale to at least 2500, even after later values drop.
     */
    private var prevStatsMax = 0f
    private var prevBandwidthMax = 0f
    private var prevEstimatedBandwidthMax = 0f

    override fun transform(samples: Stack<NetworkData?>): List<ChartData> {
        val totalStats =
            samples.map { it?.totalStats?.totalInBytes?.toFloat() ?: 0f }.toFloatArray()
        val processStats =
            samples.map { it?.processStats?.totalInBytes?.toFloat() ?: 0f }.toFloatArray()
        // Both byte series share one scale, so the maximum is taken across the two of them.
        val maxBytes = (totalStats.maxOrNull() ?: 0f).coerceAtLeast(
            processStats.maxOrNull() ?: 0f
        )
        // Keep 25% headroom above the largest value seen so far
        prevStatsMax = prevStatsMax.coerceAtLeast(maxBytes + 25 * maxBytes / 100)

        val totalBandwidth =
            samples.map { it?.totalBandwidth?.bandwidthBbps?.toFloat() ?: -1f }.toFloatArray()
        val processBandwidth =
            samples.map { it?.processBandwidth?.bandwidthBbps?.toFloat() ?: -1f }.toFloatArray()
        val maxBbps = (totalBandwidth.maxOrNull() ?: 0f).coerceAtLeast(
            processBandwidth.maxOrNull() ?: 0f
        )
        prevBandwidthMax = prevBandwidthMax.coerceAtLeast(maxBbps + 25 * maxBbps / 100)

        // last() needs a non-empty stack and throws on an empty array.
        val downloadLegend = formatter.formatBytes(processStats.last())
        val totalLegend = formatter.formatBytes(totalStats.last())
        val processLegend = formatter.formatRate(processBandwidth.last(), isByteRate = true)
        val totalLegendBandwidth = formatter.formatRate(totalBandwidth.last(), isByteRate = true)

        // The first two series share prevStatsMax so they overlay on one scale, and only the first
        // carries the legend.
        return listOf(
            ChartData(prevStatsMax, totalStats, Style(1), "Network: $downloadLegend / $totalLegend"),
            ChartData(prevStatsMax, processStats, Style(0)),
            ChartData(prevBandwidthMax, totalBandwidth, Style(3, false), "Bandwidth: $processLegend / $totalLegendBandwidth"),
            toEstimatedBandwidhtChartData(samples),
        )
    }

    private fun toEstimatedBandwidhtChartData(samples: Stack<NetworkData?>): ChartData {
        // Missing estimates default to 0, not -1, and the legend uses bits per second rather than
        // the byte rate used above.
        val data = samples.map { it?.bandwidthBps?.toFloat() ?: 0f }.toFloatArray()
        val estimatedBandwidthMax = data.maxOrNull() ?: 0f
        prevEstimatedBandwidthMax = prevEstimatedBandwidthMax.coerceAtLeast(estimatedBandwidthMax + 25 * estimatedBandwidthMax / 100)

        val estimatedLegendBandwidth = formatter.formatRate(data.last(), isByteRate = false)
        return ChartData(prevEstimatedBandwidthMax, data, Style(6, false), "Estimated Bandwidth: $estimatedLegendBandwidth")
    }

    private class NetworkFormatter {

        /**
         * Divides by powers of 1024 and keeps one decimal; e.g. 2048 gives "2.0 KB", while values
         * under 1024 print the raw float, such as "500.0 B".
         */
        fun formatBytes(bps: Float): String = when {
            bps == Float.MIN_VALUE -> "N/A"
            bps < 0 -> "N/A"
            bps < 1024 -> "$bps B"
            bps <= 1.048524E6f -> "%.1f KB".format(bps.toDouble() / 1024)
            bps <= 1.0736894E9f -> "%.1f MB".format(bps.toDouble() / 1024 / 1024)
            else -> "%.1f GB".format(bps.toDouble() / 1024 / 1024 / 1024)
        }

        /**
         * Uses the same thresholds as formatBytes but adds a rate unit; e.g. 3000 with isByteRate
         * false gives "2.9 Kbps".
         */
        fun formatRate(bps: Float, isByteRate: Boolean): String {
            val bytes = when {
                bps == Float.MIN_VALUE -> "N/A"
                bps < 0 -> "N/A"
                bps < 1024 -> "$bps "
                bps <= 1.048524E6f -> "%.1f K".format(bps.toDouble() / 1024)
                bps <= 1.0736894E9f -> "%.1f M".format(bps.toDouble() / 1024 / 1024)
                else -> "%.1f G".format(bps.toDouble() / 1024 / 1024 / 1024)
            }
            return if (isByteRate) "${bytes}Bps" else "${bytes}bps"
        }
    }
}
