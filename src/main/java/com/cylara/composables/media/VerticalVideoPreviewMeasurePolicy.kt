/*
 * Measure policy for the constraint layout. The measurer solves the constraint set against the
 * incoming constraints and fills a fresh placeable map. The returned layout then places the
 * children through VerticalVideoPreviewPlacement with that same map. Reading contentTracker and
 * remeasureRequesterState here makes a write to either state trigger a new measure pass.
 */
package com.cylara.composables.media

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class VerticalVideoPreviewMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // A new map on each pass keeps placement from seeing placeables from an earlier
        // measurement.
        val placeables = mutableMapOf<Measurable, Placeable>()
        contentTracker.value // Subscribe
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeables,
            optimizationLevel,
        )
        remeasureRequesterState.value // Subscribe
        // The layout takes the size the measurer solved, not the raw incoming constraints.
        return layout(
            size.width,
            size.height,
            placementBlock = VerticalVideoPreviewPlacement(measurer, measurables, placeables)
        )
    }
}
