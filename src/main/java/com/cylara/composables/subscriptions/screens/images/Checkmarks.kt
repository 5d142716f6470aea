/*
 * Builds three icon vectors by hand with ImageVector.Builder and exposes them through read-only
 * top-level properties: a dark disc with a checkmark cut out, a blue disc with a similar cut-out,
 * and a grey hollow ring. Each property is paired with a private nullable cache field. The getter
 * builds the vector on the first read, stores it, and returns that same instance on every later
 * read, so the path math runs once per process. The shapes rely on Compose's default non-zero fill
 * rule: an inner subpath traced in the opposite direction to its enclosing outline is left
 * unpainted. CheckmarksPreview draws all three in a column.
 */
package com.cylara.composables.subscriptions.screens.images

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Checked Checkmarks
private var blackCheckmarkCache: ImageVector? = null
/**
 * Filled disc about 27.9 units across (y from 0.334 to 28.225, x from 0.447 to 28.338) in a
 * 29-unit box, with a checkmark cut through it. Both subpaths share one path call and one fill.
 */
val blackCheckmark: ImageVector
    get() {
        // A non-null cache means an earlier read already built the vector. Returning it skips
        // rebuilding the paths and hands every caller the same ImageVector instance.
        if (blackCheckmarkCache != null) {
            return blackCheckmarkCache!!
        }
        // Viewport and default size are both 29, so one viewport unit draws as one dp unless the
        // caller resizes the image.
        blackCheckmarkCache = Builder(
            name = "BlackCheckmark",
            defaultWidth = 29.0.dp,
            defaultHeight = 29.0.dp,
            viewportWidth = 29.0f,
            viewportHeight = 29.0f
        ).apply {
            // The leading FF of the ARGB value is the alpha byte, so the fill is fully opaque.
            path(fill = SolidColor(Color(0xFF2A2A2A))){
                // Outer ring: sixteen cubic curves centred near (14.39, 14.28). The outline starts
                // at the bottom and runs through the left edge (x 0.447), the top (y 0.334) and
                // the right edge (x 28.338) back to the bottom. The checkmark subpath below must
                // run in the opposite direction.
                moveTo(14.393f, 28.225f) // Start point
                curveTo(        // First curve
                    12.469f, 28.225f, // Control point 1
                    10.665f, 27.860f, // Control point 2
                    8.979f, 27.131f   // End point
                )
                curveTo(        // Second curve
                    7.292f, 26.411f,
                    5.811f, 25.413f,
                    4.535f, 24.137f
                )
                curveTo(        // Third curve
                    3.259f, 22.852f,
                    2.257f, 21.370f,
                    1.527f, 19.693f
                )
                curveTo(        // Fourth curve
                    0.807f, 18.007f,
                    0.447f, 16.202f,
                    0.447f, 14.279f
                )
                curveTo(        // Fifth curve
                    0.447f, 12.356f,
                    0.807f, 10.551f,
                    1.527f, 8.865f
                )
                curveTo(        // Sixth curve
                    2.257f, 7.179f,
                    3.259f, 5.698f,
                    4.535f, 4.422f
                )
                curveTo(        // Seventh curve
                    5.811f, 3.146f,
                    7.292f, 2.148f,
                    8.979f, 1.428f
                )
                curveTo(        // Eighth curve
                    10.665f, 0.699f,
                    12.469f, 0.334f,
                    14.393f, 0.334f
                )
                curveTo(        // Ninth curve
                    16.316f, 0.334f,
                    18.120f, 0.699f,
                    19.807f, 1.428f
                )
                curveTo(        // Tenth curve
                    21.493f, 2.148f,
                    22.974f, 3.146f,
                    24.250f, 4.422f
                )
                curveTo(        // Eleventh curve
                    25.526f, 5.698f,
                    26.524f, 7.179f,
                    27.244f, 8.865f
                )
                curveTo(        // Twelfth curve
                    27.973f, 10.551f,
                    28.338f, 12.356f,
                    28.338f, 14.279f
                )
                curveTo(        // Thirteenth curve
                    28.338f, 16.202f,
                    27.973f, 18.007f,
                    27.244f, 19.693f
                )
                curveTo(        // Fourteenth curve
                    26.524f, 21.370f,
                    25.526f, 22.852f,
                    24.250f, 24.137f
                )
                curveTo(        // Fifteenth curve
                    22.974f, 25.413f,
                    21.493f, 26.411f,
                    19.807f, 27.131f
                )
                curveTo(        // Sixteenth curve
                    18.120f, 27.860f,
                    16.316f, 28.225f,
                    14.393f, 28.225f
                )
                // Closing here ends the disc; the next moveTo starts a separate subpath inside it.
                // That outline runs the other way round: a shoelace sum over its corner points
                // gives about −79, against about +776 for the ring's four extreme points. Under
                // the default non-zero rule the checkmark area therefore has winding zero and
                // shows through as a transparent notch instead of being painted.
                close()

                // Additional path
                moveTo(12.861f, 20.951f) // Start point
                curveTo(        // Curve in additional path
                    13.098f, 20.951f, // Control point 1
                    13.313f, 20.896f, // Control point 2
                    13.504f, 20.787f  // End point
                )
                curveTo(        // Curve in additional path
                    13.695f, 20.678f,
                    13.864f, 20.514f,
                    14.010f, 20.295f
                )
                // Long stroke of the check, running from just above the bottom point up to the
                // right tip near (20.7, 9.3).
                lineTo(20.435f, 10.164f)  // Line segment
                curveTo(        // Curve in additional path
                    20.518f, 10.027f, // Control point 1
                    20.595f, 9.882f,  // Control point 2
                    20.668f, 9.727f   // End point
                )
                curveTo(        // Curve in additional path
                    20.741f, 9.572f,
                    20.777f, 9.417f,
                    20.777f, 9.262f
                )
                curveTo(        // Curve in additional path
                    20.777f, 8.943f, // Control point 1
                    20.659f, 8.692f, // Control point 2
                    20.422f, 8.510f  // End point
                )
                curveTo(        // Curve in additional path
                    20.185f, 8.318f,
                    19.921f, 8.223f,
                    19.629f, 8.223f
                )
                curveTo(        // Curve in additional path
                    19.228f, 8.223f, // Control point 1
                    18.900f, 8.432f, // Control point 2
                    18.645f, 8.852f  // End point
                )
                // Runs back down the inner edge of the long stroke to the inner corner at (12.807,
                // 18.230), then up and to the left to the short stroke near (10.0, 14.6). The
                // short stroke's rounded end and the return to the bottom follow.
                lineTo(12.807f, 18.230f) // Line segment
                lineTo(10.031f, 14.648f) // Line segment
                curveTo(        // Curve in additional path
                    9.858f, 14.421f, // Control point 1
                    9.689f, 14.266f, // Control point 2
                    9.525f, 14.184f  // End point
                )
                curveTo(        // Curve in additional path
                    9.370f, 14.102f,
                    9.193f, 14.061f,
                    8.992f, 14.061f
                )
                curveTo(        // Curve in additional path
                    8.682f, 14.061f, // Control point 1
                    8.423f, 14.175f, // Control point 2
                    8.213f, 14.402f  // End point
                )
                curveTo(        // Curve in additional path
                    8.003f, 14.621f,
                    7.898f, 14.885f,
                    7.898f, 15.195f
                )
                curveTo(        // Curve in additional path
                    7.898f, 15.350f, // Control point 1
                    7.926f, 15.505f, // Control point 2
                    7.980f, 15.660f  // End point
                )
                curveTo(        // Curve in additional path
                    8.044f, 15.806f, // Control point 1
                    8.126f, 15.947f, // Control point 2
                    8.227f, 16.084f  // End point
                )
                // Outer edge of the short stroke, heading back toward the bottom. The two curves
                // after it round that corner and end exactly on the subpath's start point, so
                // close() joins with no visible seam.
                lineTo(11.658f, 20.295f) // Line segment
                curveTo(        // Curve in additional path
                    11.840f, 20.532f, // Control point 1
                    12.027f, 20.701f, // Control point 2
                    12.219f, 20.801f  // End point
                )
                curveTo(        // Curve in additional path
                    12.410f, 20.901f, // Control point 1
                    12.624f, 20.951f, // Control point 2
                    12.861f, 20.951f  // End point
                )
                close()
            }
        }.build()

        // The cache was assigned just above and nothing ever resets it to null, so this !! always
        // finds a value.
        return blackCheckmarkCache!!
    }
/**
 * Backing store for blueCheckmark, filled on its first read.
 */
private var blueCheckmarkCache: ImageVector? = null
/**
 * Same build-once pattern as blackCheckmark, in a 20-unit box: a disc of radius 10 centred at (10,
 * 10) with a checkmark cut out. Unlike the black icon, the check is traced first and the disc
 * second; the fill rule ignores that order.
 */
public val blueCheckmark: ImageVector
    get() {
        if (blueCheckmarkCache != null) {
            return blueCheckmarkCache!!
        }
        blueCheckmarkCache = Builder(
            name = "BlueCheckmark",
            defaultWidth = 20.0.dp,
            defaultHeight = 20.0.dp,
            viewportWidth = 20.0f,
            viewportHeight = 20.0f
        ).apply {
            path(fill = SolidColor(Color(0xFF3061FF)), fillAlpha = 1.0f){
                // Checkmark as a six-corner polygon with straight edges: corner at (8.610,
                // 14.625), long arm up to (15.608, 7.628), inner corner at (8.610, 11.559), and
                // short arm out to (5.887, 8.836). Its shoelace sum is about −59.6 (an area near
                // 29.8 square units), opposite in sign to the disc traced next, so this region
                // stays unpainted.
                moveTo(8.610f, 14.625f)
                lineTo(15.608f, 7.628f)
                lineTo(14.077f, 6.092f)
                lineTo(8.610f, 11.559f)
                lineTo(5.887f, 8.836f)
                lineTo(4.357f, 10.372f)
                lineTo(8.610f, 14.625f)
                close()

                // Disc outline from the bottom (10, 20) through the left, top and right edges back
                // to the bottom. Each quarter uses three curves, and the points are symmetric
                // about x = 10 and y = 10.
                moveTo(10.000f, 20.000f)
                curveTo(
                    8.613f, 20.000f, 7.312f, 19.738f, 6.096f, 19.213f
                )
                curveTo(
                    4.880f, 18.688f, 3.822f, 17.976f, 2.923f, 17.077f
                )
                curveTo(
                    2.024f, 16.178f, 1.312f, 15.120f, 0.787f, 13.904f
                )
                curveTo(
                    0.262f, 12.688f, 0.000f, 11.387f, 0.000f, 10.000f
                )
                curveTo(
                    0.000f, 8.613f, 0.262f, 7.312f, 0.787f, 6.096f
                )
                curveTo(
                    1.312f, 4.880f, 2.024f, 3.822f, 2.923f, 2.923f
                )
                curveTo(
                    3.822f, 2.024f, 4.880f, 1.312f, 6.096f, 0.787f
                )
                curveTo(
                    7.312f, 0.262f, 8.613f, 0.000f, 10.000f, 0.000f
                )
                curveTo(
                    11.387f, 0.000f, 12.688f, 0.262f, 13.904f, 0.787f
                )
                curveTo(
                    15.120f, 1.312f, 16.178f, 2.024f, 17.077f, 2.923f
                )
                curveTo(
                    17.976f, 3.822f, 18.688f, 4.880f, 19.213f, 6.096f
                )
                curveTo(
                    19.738f, 7.312f, 20.000f, 8.613f, 20.000f, 10.000f
                )
                curveTo(
                    20.000f, 11.387f, 19.738f, 12.688f, 19.213f, 13.904f
                )
                curveTo(
                    18.688f, 15.120f, 17.976f, 16.178f, 17.077f, 17.077f
                )
                curveTo(
                    16.178f, 17.976f, 15.120f, 18.688f, 13.904f, 19.213f
                )
                curveTo(
                    12.688f, 19.738f, 11.387f, 20.000f, 10.000f, 20.000f
                )
                close()
            }
        }.build()

        return blueCheckmarkCache!!
    }
private var uncheckedIndicatorCache: ImageVector? = null
/**
 * Grey ring in a 16-unit box, built and cached the same way as the two checkmarks.
 */
val uncheckedIndicator: ImageVector
    get() {
        if (uncheckedIndicatorCache != null) {
            return uncheckedIndicatorCache!!
        }
        uncheckedIndicatorCache = Builder(
            name = "UncheckedIndicator",
            defaultWidth = 16.0.dp,
            defaultHeight = 16.0.dp,
            viewportWidth = 16.0f,
            viewportHeight = 16.0f
        ).apply {
            // Outer circle: radius about 7.65 around (8.000, 8.004), traced bottom, left, top,
            // right.
            path(fill = SolidColor(Color(0xFFCCCCCC)), fillAlpha = 1.0f) {
                moveTo(8.000f, 15.656f)
                curveTo(
                    6.939f, 15.656f, 5.943f, 15.456f, 5.012f, 15.054f
                )
                curveTo(
                    4.082f, 14.653f, 3.273f, 14.108f, 2.584f, 13.420f
                )
                curveTo(
                    1.896f, 12.731f, 1.351f, 11.922f, 0.950f, 10.992f
                )
                curveTo(
                    0.548f, 10.061f, 0.348f, 9.065f, 0.348f, 8.004f
                )
                curveTo(
                    0.348f, 6.943f, 0.548f, 5.947f, 0.950f, 5.016f
                )
                curveTo(
                    1.351f, 4.086f, 1.896f, 3.276f, 2.584f, 2.588f
                )
                curveTo(
                    3.273f, 1.900f, 4.082f, 1.355f, 5.012f, 0.954f
                )
                curveTo(
                    5.943f, 0.552f, 6.939f, 0.352f, 8.000f, 0.352f
                )
                curveTo(
                    9.061f, 0.352f, 10.057f, 0.552f, 10.988f, 0.954f
                )
                curveTo(
                    11.918f, 1.355f, 12.728f, 1.900f, 13.416f, 2.588f
                )
                curveTo(
                    14.104f, 3.276f, 14.649f, 4.086f, 15.050f, 5.016f
                )
                curveTo(
                    15.452f, 5.947f, 15.653f, 6.943f, 15.653f, 8.004f
                )
                curveTo(
                    15.653f, 9.065f, 15.452f, 10.061f, 15.050f, 10.992f
                )
                curveTo(
                    14.649f, 11.922f, 14.104f, 12.731f, 13.416f, 13.420f
                )
                curveTo(
                    12.728f, 14.108f, 11.918f, 14.653f, 10.988f, 15.054f
                )
                curveTo(
                    10.057f, 15.456f, 9.061f, 15.656f, 8.000f, 15.656f
                )
                close()
                // Inner circle: radius about 5.95 around the same centre, traced bottom, right,
                // top, left, the reverse of the outer one. The non-zero rule leaves it empty, so
                // only a band about 1.7 units wide is painted.
                moveTo(8.000f, 13.950f)
                curveTo(
                    9.663f, 13.950f, 11.070f, 13.375f, 12.220f, 12.224f
                )
                curveTo(
                    13.371f, 11.074f, 13.946f, 9.667f, 13.946f, 8.004f
                )
                curveTo(
                    13.946f, 6.341f, 13.371f, 4.934f, 12.220f, 3.784f
                )
                curveTo(
                    11.070f, 2.633f, 9.663f, 2.058f, 8.000f, 2.058f
                )
                curveTo(
                    6.337f, 2.058f, 4.930f, 2.633f, 3.780f, 3.784f
                )
                curveTo(
                    2.629f, 4.934f, 2.054f, 6.341f, 2.054f, 8.004f
                )
                curveTo(
                    2.054f, 9.667f, 2.629f, 11.074f, 3.780f, 12.224f
                )
                curveTo(
                    4.930f, 13.375f, 6.337f, 13.950f, 8.000f, 13.950f
                )
                close()
            }
        }.build()

        return uncheckedIndicatorCache!!
    }

/**
 * Stacks the three icons top to bottom with 16 dp padding and 8 dp gaps, aligned to the start
 * edge. Each Image takes its size from the vector's default width and height (29, 20 and 16 dp).
 * The null contentDescription marks the icons as decorative to accessibility services.
 */
@Composable
fun CheckmarksPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            imageVector = blackCheckmark, contentDescription = null, modifier = Modifier
        )
        Image(
            imageVector = blueCheckmark, contentDescription = null, modifier = Modifier
        )
        Image(
            imageVector = uncheckedIndicator, contentDescription = null, modifier = Modifier
        )
    }
}
