package com.cylara.composables.subscriptions.screens.images

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Simple glyphs for the "continue with" sign-in buttons, built once on first read like the
// checkmarks.
private var appleCache: ImageVector? = null

/**
 * A dark fruit outline with a leaf, 20 units square.
 */
val apple: ImageVector
    get() = appleCache ?: ImageVector.Builder(
        name = "Apple",
        defaultWidth = 20.0.dp,
        defaultHeight = 20.0.dp,
        viewportWidth = 20.0f,
        viewportHeight = 20.0f
    ).apply {
        path(fill = SolidColor(Color(0xFF000000))) {
            // Body: two lobes meeting at a dip on top and a narrower base.
            moveTo(10.0f, 6.0f)
            curveTo(12.5f, 4.5f, 17.0f, 5.0f, 17.0f, 10.5f)
            curveTo(17.0f, 15.0f, 14.0f, 19.0f, 12.0f, 19.0f)
            curveTo(11.0f, 19.0f, 10.8f, 18.4f, 10.0f, 18.4f)
            curveTo(9.2f, 18.4f, 9.0f, 19.0f, 8.0f, 19.0f)
            curveTo(6.0f, 19.0f, 3.0f, 15.0f, 3.0f, 10.5f)
            curveTo(3.0f, 5.0f, 7.5f, 4.5f, 10.0f, 6.0f)
            close()
            // Leaf.
            moveTo(10.2f, 4.8f)
            curveTo(10.2f, 2.8f, 11.6f, 1.2f, 13.5f, 1.0f)
            curveTo(13.5f, 3.0f, 12.1f, 4.6f, 10.2f, 4.8f)
            close()
        }
    }.build().also { appleCache = it }

private var googleCache: ImageVector? = null

/**
 * A blue open ring with a crossbar, 20 units square.
 */
val google: ImageVector
    get() = googleCache ?: ImageVector.Builder(
        name = "Google",
        defaultWidth = 20.0.dp,
        defaultHeight = 20.0.dp,
        viewportWidth = 20.0f,
        viewportHeight = 20.0f
    ).apply {
        path(
            fill = null,
            stroke = SolidColor(Color(0xFF4285F4)),
            strokeLineWidth = 3.0f
        ) {
            // An arc from the upper right round to the right-hand middle, then the bar inwards.
            moveTo(15.5f, 5.0f)
            arcTo(7.5f, 7.5f, 0.0f, true, false, 17.5f, 10.0f)
            lineTo(10.5f, 10.0f)
        }
    }.build().also { googleCache = it }
