/*
 * One line of a debug chart: its values drawn against [maxValue], the [style] (colour index, and
 * whether the area under it is filled) and an optional legend [label].
 */
package com.sky.core.player.sdk.debug.chart

data class ChartData(
    val maxValue: Number,
    val values: List<Number>,
    val style: Style,
    val label: String? = null,
)

data class Style(val colorIndex: Int, val fill: Boolean = true)
