/*
 * Copies a layout's measured pixel height into a shared Compose int state, so anything reading
 * that state sees the latest height.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Wrapper class to represent the container height listener.
 */
internal class ContainerHeightListener(
    val containerHeight: MutableIntState
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        containerHeight.intValue = coordinates.size.height
    }
}
