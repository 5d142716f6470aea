/*
 * Constrains a composable between the start and end edges of a given sizer reference, so it takes
 * the sizer's horizontal span as its width.
 */
package com.cylara.composables.media

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Wrapper class to represent sizer
 */
internal class SizerConstraints(
    val sizer: ConstrainedLayoutReference
) : ((ConstrainScope) -> Unit) {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            linkTo(sizer.start, sizer.end)
            width = Dimension.fillToConstraints
            // Height ignores the sizer and matches the parent, so only the horizontal extent
            // follows the sizer.
            height = Dimension.matchParent
        }
    }
}
