/*
 * Charts device CPU usage on a fixed 0 to 100 scale, with a percent label and a style level taken
 * from the newest sample. Missing samples plot as -1.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.Style
import com.sky.core.player.sdk.debug.stats.CpuData
import java.util.Stack

class CpuDataTransformer : DataTransformer<CpuData?> {

	override fun transform(samples: Stack<CpuData?>): List<ChartData> {
		val deviceCpuData = samples.map { it?.deviceUsage ?: -1f }.toFloatArray()
		val last = deviceCpuData.last()
		return listOf(
			ChartData(100f, deviceCpuData, Style(loadLevel(last)), "Cpu: ${percentLabel(last)}")
		)
	}

	private companion object {
		private fun percentLabel(value: Float): String {
			return when {
				value == Float.MIN_VALUE -> "N/A"
				value < 0 -> "N/A"
				else -> "%.0f%%".format(value.toDouble())
			}
		}

		/**
		 * 85 and above gives 5, and 60 up to 85 gives 4. Anything else, including missing values,
		 * gives 0. For example, 72.4 gets level 4 and the label "72%".
		 */
		private fun loadLevel(value: Float): Int {
			return when {
				value == Float.MIN_VALUE -> 0
				value < 0 -> 0
				value >= 85 -> 5
				value >= 60 -> 4
				else -> 0
			}
		}
	}
}
