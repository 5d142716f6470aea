/*
 * A small line chart of the debug overlay: draws each ChartData it is given (update) as a polyline
 * scaled to its maximum, with its label; clear removes them.
 */
package com.sky.core.player.sdk.debug.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val colors = intArrayOf(Color.GREEN, Color.YELLOW, Color.CYAN, Color.RED, Color.MAGENTA)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f; textSize = 20f }

    /**
     * update swaps in a whole new list rather than changing one, and onDraw reads the field once,
     * so a frame never mixes two lists.
     */
    @Volatile
    private var lines: List<ChartData> = emptyList()

    /**
     * Entries that are not ChartData are dropped; unlike clear, this posts no invalidate, so new
     * lines show on the next redraw.
     */
    fun update(data: List<Any?>) {
        lines = data.filterIsInstance<ChartData>()
    }

    fun clear() {
        lines = emptyList()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lines.forEachIndexed { index, line ->
            paint.color = colors[line.style.colorIndex.mod(colors.size)]
            // A max of zero or less is treated as 1, so the division below never divides by zero.
            val max = line.max.takeIf { it > 0f } ?: 1f
            // Spreads samples across the full width: 5 samples on a 400 px view are 100 px apart.
            // With one sample the step is 0 and zipWithNext yields no pairs, so nothing is drawn.
            val step = if (line.data.size > 1) width.toFloat() / (line.data.size - 1) else 0f
            line.data.toList().zipWithNext().forEachIndexed { i, (a, b) ->
                canvas.drawLine(i * step, height - a / max * height, (i + 1) * step, height - b / max * height, paint)
            }
            // Labels stack down from the top, one per line at y = textSize × (index + 1): 20, 40,
            // 60 px.
            line.messageText?.let { canvas.drawText(it, 4f, paint.textSize * (index + 1), paint) }
        }
    }
}
