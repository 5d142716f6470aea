/*
 * Pins a layout reference to all four parent edges, fills the width between them and derives the
 * height from a 9:16 width-to-height ratio.
 */
package com.cylara.composables.media

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object VerticalVideoPreviewFillParent : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            width = Dimension.fillToConstraints
            // For example, a width of 360 px gives a height of 640 px.
            height = Dimension.ratio("9:16")
        }
    }
}
