/*
 * Reduces a stack of signal samples to three text-bearing chart entries: downstream rate, upstream
 * rate and a signal-quality label. Only the newest sample is used. Missing rates default to 0 and
 * missing strength defaults to -1. SignalFormatter turns these values into labels and a style
 * index.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.SignalData
import java.util.Stack

internal class SignalDataTransformer : DataTransformer<SignalData?> {
    private val formatter = SignalFormatter()

    override fun transform(samples: Stack<SignalData?>): List<ChartData> {
        // Mapping the whole stack and then calling last() still reads only the top sample, and it
        // throws if the stack is empty.
        val downstreamBps = samples.map { it?.downstreamBps ?: 0L }.last()
        val upstreamBps = samples.map { it?.upstreamBps ?: 0L }.last()
        val signalStrength = samples.map { it?.signalStrength?.toFloat() ?: -1f }.last()
        // Determine style based on signal strength
        val styleIndex = formatter.signalStyleIndex(signalStrength.toInt())

        // Format all values using reusable functions
        val downStreamValue = formatter.formatBitrate(downstreamBps)
        val upStreamValue = formatter.formatBitrate(upstreamBps)
        val signalQuality = formatter.qualityLabel(signalStrength.toInt())

        return listOf(
            ChartData(
                0f,
                messageText = "▼ $downStreamValue",
                data = floatArrayOf(downstreamBps.toFloat())
            ),
            ChartData(
                0f,
                messageText = "▲ $upStreamValue",
                data = floatArrayOf(upstreamBps.toFloat())
            ),
            ChartData(
                0f,
                messageText = signalQuality,
                data = floatArrayOf(signalStrength),
                style = Style(styleIndex)
            )
        )
    }

    private class SignalFormatter {
        /**
         * Rounds to whole units on a base of 1024; e.g. 2048 gives "2 KBps".
         */
        fun formatBitrate(bps: Long): String = when {
            bps == Long.MIN_VALUE -> "N/A"
            bps < 0 -> "N/A"
            bps < 1024 -> "$bps Bps"
            bps <= 1_048_524 -> "%.0f KBps".format(bps / 1024.0)
            else -> "%.0f MBps".format(bps / (1024.0 * 1024.0))
        }

        fun qualityLabel(strength: Int): String = when {
            strength >= 4 -> "Excellent"
            strength >= 3 -> "Good"
            strength >= 2 -> "Moderate"
            strength >= 1 -> "Poor"
            else -> "No signal"
        }

        /**
         * Strength of 4 or more and anything below 1, including the -1 default, both map to style
         * 0.
         */
        fun signalStyleIndex(strength: Int): Int = when {
            strength >= 3 -> 0
            strength >= 2 -> 4
            strength >= 1 -> 5
            else -> 0
        }
    }
}
