/*
 * Draws a small filled shape that fades endlessly between fully opaque and fully transparent, for
 * use as a blinking indicator.
 */
package com.cylara.composables

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R

/**
 * The duration is read from an integer resource by default and is passed to tween, so it is in
 * milliseconds; the easing shapes each fade.
 */
@Composable
fun BlinkingDot(
    modifier: Modifier = Modifier,
    size: Dp = 6.dp,
    shape: Shape = CircleShape,
    color: Color = Color.White,
    duration: Int = integerResource(R.integer.blinking_dot_duration),
    easing: Easing = FastOutSlowInEasing
) {
    // Alpha runs from 1 to 0 over one duration and then, because of Reverse mode, from 0 back to
    // 1, so a duration of 500 gives a 1000 ms on-off-on cycle.
    val alpha by rememberInfiniteTransition(label = "blinking_dot")
        .animateFloat(
            initialValue = 1f,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                tween(duration, easing = easing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "blink",
        )

    // The shape is clipped before the background is drawn, so the colour fills only the shape;
    // copy(alpha) replaces any alpha the given colour already had.
    Box(
        modifier
            .size(size)
            .clip(shape)
            .background(color.copy(alpha = alpha)),
    )
}

@Preview
@Composable
fun BlinkingDotPreview() {
    BlinkingDot(size = 16.dp)
}
