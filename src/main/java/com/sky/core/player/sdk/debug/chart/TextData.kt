/*
 * Holds a text label with its x and y position and an integer color, and gives it value equality,
 * a hash and a readable string over all four fields; color is private, so it shows only through
 * these.
 */
package com.sky.core.player.sdk.debug.chart

class TextData(
    val text: String,
    val x: Float,
    val y: Float,
    private val color: Int,
) {

    //region public
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TextData) return false

        if (text != other.text) return false
        // Float.compareTo rather than == makes NaN equal to NaN and 0.0 differ from -0.0, which
        // keeps equals consistent with Float.hashCode below.
        if (x.compareTo(other.x) != 0) return false
        if (y.compareTo(other.y) != 0) return false
        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + color.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextData(text=$text, x=$x, y=$y, color=$color)"
    }
    //endregion
}
