/*
 * Constraint block that stretches a child across the sizer horizontally and gives it the parent's
 * full height.
 */
package com.cylara.composables.media

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class FillSizerConstraint(
    private val sizer: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        constrain.linkTo(sizer.start, sizer.end)
        // fillToConstraints makes the width exactly the span between the sizer's start and end
        // links.
        constrain.width = Dimension.fillToConstraints
        constrain.height = Dimension.matchParent
    }
}
