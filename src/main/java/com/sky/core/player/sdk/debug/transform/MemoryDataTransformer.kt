/*
 * Builds two series on a shared scale, app memory used and JVM memory used, with a label showing
 * the latest app usage. The scale is the largest app total seen in the newest sample across calls.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.MemoryData
import java.util.Stack

class MemoryDataTransformer : DataTransformer<MemoryData?> {

	private var maxAvailable = 0f

	override fun transform(samples: Stack<MemoryData?>): List<ChartData> {
		val memoryData = samples.map { it?.app?.used?.toFloat() ?: -1f }.toFloatArray()
		val jvmData = samples.map { it?.java?.used?.toFloat() ?: -1f }.toFloatArray()
		// Only the last sample's total counts, and a null one contributes 0, so the scale never
		// drops.
		maxAvailable = maxAvailable.coerceAtLeast(samples.map { it?.app?.total?.toFloat() ?: 0f }.last())
		return listOf(
			ChartData(maxAvailable, memoryData, Style(1), "Mem: ${format(memoryData.last())}"),
			ChartData(maxAvailable, jvmData, Style(0))
		)
	}

	private companion object {
		/**
		 * Negative values, such as the -1 placeholder, read "N/A". 2048 bytes reads "2.0 KB".
		 */
		private fun format(bytes: Float): String {
			return when {
				bytes == Float.MIN_VALUE -> "N/A"
				bytes < 0 -> "N/A"
				bytes < 1024 -> "$bytes B"
				bytes <= 1.048524E6f -> "%.1f KB".format(bytes.toDouble() / 1024)
				bytes <= 1.0736894E9f -> "%.1f MB".format(bytes.toDouble() / 1048576)
				else -> "%.1f GB".format(bytes.toDouble() / 1073741824)
			}
		}
	}
}
