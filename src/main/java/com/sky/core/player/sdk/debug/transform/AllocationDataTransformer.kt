/*
 * Turns a stack of allocation samples into two chart series, cache bytes and in-memory bytes, that
 * share one vertical scale and carry a label with the latest total allocation. Missing samples
 * become -1, so each series keeps one point per sample. The scale in maxAvailable only grows
 * across calls.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.AllocationData
import java.util.Stack

class AllocationDataTransformer : DataTransformer<AllocationData?> {

	private var maxAvailable = 0f

	override fun transform(samples: Stack<AllocationData?>): List<ChartData> {
		// A null newest sample labels as 0 bytes, shown as "0.0 B".
		val latestAllocation = samples.lastOrNull()?.totalBytesAllocated?.toFloat() ?: 0f
		val memoryData = samples.map { it?.totalBytesInMemory?.toFloat() ?: -1f }.toFloatArray()
		val cacheData = samples.map { it?.totalBytesInCache?.toFloat() ?: -1f }.toFloatArray()
		// If the newest sample is null, its total is -1 + -1, which never raises the scale. The
		// call to memoryData.last() throws if the stack is empty.
		maxAvailable = maxAvailable.coerceAtLeast(memoryData.last() + cacheData.last())
		return listOf(
			ChartData(maxAvailable, cacheData, Style(0)),
			ChartData(maxAvailable, memoryData, Style(1), "Alloc: ${formatBytes(latestAllocation)}")
		)
	}

	private companion object {
		private fun formatBytes(bytes: Float): String {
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
