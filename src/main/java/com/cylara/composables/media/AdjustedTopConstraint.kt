/*
 * Places a constrained child against the sizer reference: its top sits below the sizer's top by a
 * padding read from State, and its end is inset 10 dp from the sizer's end.
 */
package com.cylara.composables.media

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AdjustedTopConstraint(
    private val sizer: ConstrainedLayoutReference,
    private val adjustedTopPadding: State<Dp>
) : (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        // The padding is read from State each time the constraints are applied, so they use its
        // value at that moment.
        constrain.top.linkTo(sizer.top, margin = adjustedTopPadding.value)
        constrain.end.linkTo(sizer.end, margin = 10.dp)
    }
}
