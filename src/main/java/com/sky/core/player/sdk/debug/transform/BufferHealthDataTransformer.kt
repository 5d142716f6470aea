/*
 * Converts buffer-health samples into four series that share one scale: current buffer, min limit,
 * max limit and the newest limited buffer. The style and health label are chosen from the newest
 * values. Zero limits count as missing (-1). The scale ratchets up in lastMaxValue and gets 10%
 * headroom.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.BufferHealthData
import java.util.Stack
import kotlin.NoWhenBranchMatchedException

class BufferHealthDataTransformer : DataTransformer<BufferHealthData?> {

	private var lastMaxValue = 0f

	override fun transform(samples: Stack<BufferHealthData?>): List<ChartData> {
		val bufferData = samples.map { it?.bufferInMs?.toFloat() ?: -1f }.toFloatArray()
		val minBufferData = samples.map { it?.minBufferInMs?.toFloat().ensureBufferValue() }.toFloatArray()
		val maxBufferData = samples.map { it?.maxBufferInMs?.toFloat().ensureBufferValue() }.toFloatArray()
		// The limit of the latest sample is drawn across the whole chart
		val limitedBuffer: Number = samples.last()?.limitedBufferInMs ?: -1f
		val limitedBufferData = samples.map { limitedBuffer.toFloat().ensureBufferValue() }.toFloatArray()
		lastMaxValue = lastMaxValue.coerceAtLeast(maxBufferData.last().coerceAtLeast(bufferData.last()))
		// For example, a lastMaxValue of 10000 gives a chart ceiling of 11000.
		val maxValue = lastMaxValue + (lastMaxValue / 10)
		return listOf(
			ChartData(maxValue, bufferData, Style(styleIndex(bufferData.last(), minBufferData.last(), maxBufferData.last())), "Buffer: ${bufferLabel(bufferData.last())} - Health: ${healthLabel(bufferData.last(), minBufferData.last(), maxBufferData.last())}"),
			ChartData(maxValue, minBufferData, Style(3, false)),
			ChartData(maxValue, maxBufferData, Style(3, false)),
			ChartData(maxValue, limitedBufferData, Style(4, false))
		)
	}

	/**
	 * Maps both null and 0 to -1, so an unset limit reads as missing. Buffer values skip this, so
	 * a real 0 buffer stays 0.
	 */
	private fun Float?.ensureBufferValue() = if (this == 0f) -1f else this ?: -1f

	private companion object {

		/**
		 * A missing min limit takes precedence over a 0 buffer. Otherwise the threshold bands pick
		 * 4, 0, 4 or 5.
		 */
		private fun styleIndex(buffer: Float, min: Float, max: Float): Int {
			return when {
				min == -1f -> 0
				buffer == 0f -> 5
				else -> selectByThreshold(buffer, min, max, 4, 0, 4, 5)
			}
		}

		private fun healthLabel(buffer: Float, min: Float, max: Float): String {
			return when {
				min == -1f -> "N/A"
				buffer == 0f -> "Buffering"
				else -> selectByThreshold(buffer, min, max, "Overbuffering", "Good", "Moderate", "Poor")
			}
		}

		/**
		 * Equal min and max mean a fixed limit, which widens the bands. Fixed at 2000:
		 * overbuffering from 2600, good from 1000, moderate from 400, so 1500 gives onGood. Range
		 * 2000 to 10000: overbuffering from 11000, good from 2500, moderate from 1800, so 2000
		 * gives onModerate.
		 */
		private fun <T> selectByThreshold(
			buffer: Float,
			min: Float,
			max: Float,
			onIdeal: T, onGood: T, onModerate: T, onPoor: T
		): T {
			val hasFixedLimit = min.isSame(max)

			val overbufferingBorder = max + max * (if (hasFixedLimit) 30 else 10) / 100

			val idealBorder = if (hasFixedLimit) {
				min - min * 50 / 100
			} else when {
				!hasFixedLimit -> min + min * 25 / 100
				else -> throw NoWhenBranchMatchedException()
			}

			val moderateBorder = min - min * (if (hasFixedLimit) 80 else 10) / 100

			return when {
				buffer >= overbufferingBorder -> onIdeal
				buffer >= idealBorder -> onGood
				buffer >= moderateBorder -> onModerate
				else -> onPoor
			}
		}

		private fun bufferLabel(bufferInMs: Float): String {
			// A negative buffer, the missing-sample placeholder, shows N/A. 2500 ms shows "2.5s".
			return if (bufferInMs < 0) "N/A" else "%.1fs".format(bufferInMs.toDouble() / 1_000f)
		}

		private fun Float.isSame(compare: Float) = this == compare
	}
}
