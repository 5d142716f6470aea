/*
 * Stretches a reference horizontally between the given sizer's start and end edges, so its width
 * matches the sizer, while its height matches the parent's.
 */
package com.cylara.composables.media

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class VerticalVideoPreviewSizerLink(private val sizer: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            linkTo(sizer.start, sizer.end)
            width = Dimension.fillToConstraints
            height = Dimension.matchParent
        }
    }
}
