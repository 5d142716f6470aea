package com.cylara.composables.vectors.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var audioIconCache: ImageVector? = null

/**
 * The eyebrow's audio mark: a speaker with two sound waves, white so it sits on the eyebrow's
 * coloured background, built once on first read.
 */
val audioIcon: ImageVector
    get() = audioIconCache ?: ImageVector.Builder(
        name = "Audio",
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f
    ).apply {
        path(fill = SolidColor(Color.White)) {
            // Speaker.
            moveTo(3.0f, 9.0f)
            verticalLineToRelative(6.0f)
            horizontalLineToRelative(4.0f)
            lineToRelative(5.0f, 5.0f)
            verticalLineTo(4.0f)
            lineTo(7.0f, 9.0f)
            close()
        }
        path(fill = null, stroke = SolidColor(Color.White), strokeLineWidth = 2.0f) {
            // Inner and outer waves.
            moveTo(15.5f, 8.5f)
            arcTo(4.5f, 4.5f, 0.0f, false, true, 15.5f, 15.5f)
            moveTo(18.0f, 5.5f)
            arcTo(8.0f, 8.0f, 0.0f, false, true, 18.0f, 18.5f)
        }
    }.build().also { audioIconCache = it }
