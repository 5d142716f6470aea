/*
 * Pins a composable to all four parent edges, filling the parent's width and deriving its height
 * from a 9:16 width-to-height ratio.
 */
package com.cylara.composables.media

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object VerticalVideoContainerConstraints : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.width = Dimension.fillToConstraints
        // Height follows the width here, so a width of 360 gives a height of 640.
        scope.height = Dimension.ratio("9:16")
    }
}
