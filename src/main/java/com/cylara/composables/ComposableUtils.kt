package com.cylara.composables

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlin.math.roundToInt

/**
 * Unit conversions for composables, at the current screen density.
 */
object ComposableUtils {

    /**
     * Whole pixels for a dp size, rounded; e.g. 100.dp at density 2.625 gives 263.
     */
    @Composable
    fun dpToPx(dp: Dp): Int = with(LocalDensity.current) { dp.toPx().roundToInt() }

    /**
     * A dimension resource (given in dp) as a text size, so text follows the same dimens as the
     * views. The font scale applies on top, as for any sp size.
     */
    @Composable
    fun dpToSp(@DimenRes id: Int): TextUnit {
        val size = dimensionResource(id)
        return with(LocalDensity.current) { size.toSp() }
    }
}
