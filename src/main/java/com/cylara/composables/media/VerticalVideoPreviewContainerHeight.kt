/*
 * A layout-position callback that copies each reported height, in pixels, into the shared
 * MutableIntState that other code reads.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates

class VerticalVideoPreviewContainerHeight(private val containerHeight: MutableIntState) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        containerHeight.intValue = coordinates.size.height
    }
}
