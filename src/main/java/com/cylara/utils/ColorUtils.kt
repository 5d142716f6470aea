package com.cylara.utils

import androidx.annotation.ColorRes
import com.cylara.R

object ColorUtils {
    /** The colour resource of labels and icons: highlighted (breaking, opinion) or not. */
    @ColorRes
    fun getHighlightedColor(highlighted: Boolean): Int =
        if (highlighted) R.color.highlighted else R.color.not_highlighted
}
