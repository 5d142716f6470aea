/*
 * One line of a debug chart: its samples ([data]) drawn against [max], the [style] (colour index, and
 * whether the area under it is filled) and an optional text ([messageText]) shown with it.
 */
package com.sky.core.player.sdk.debug.chart

class ChartData(
    val max: Float,
    val data: FloatArray,
    val style: Style = Style(0),
    val messageText: String? = null,
)

data class Style(val colorIndex: Int, val fill: Boolean = true)
