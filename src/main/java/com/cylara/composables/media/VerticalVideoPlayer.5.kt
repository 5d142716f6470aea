/*
 * Draws a video scrub bar with an elapsed-time label and a total-time label under it. The caller
 * owns all of the state. It passes a fraction in sliderPosition plus currentPosition and duration.
 * It gets changes back through onSliderChange and onSeek on every drag step, and through
 * onSeekFinished when the drag ends. One remembered interaction source is shared by the slider and
 * its custom thumb.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.TextStyles

@Composable
fun VideoPlayerSeekbar(
    duration: Long,
    currentPosition: Long,
    onSeek: (Long) -> Unit,
    onSeekFinished: () -> Unit,
    sliderPosition: Float,
    onSliderChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so that one instance survives recomposition. The Slider and the thumb's hoverable
    // both use it, so they see the same press and hover interactions.
    val interactionSource = remember { MutableInteractionSource() }

    // The custom thumb reads thumbColor back from these colors, so changing it here also recolours
    // the drawn circle.
    val sliderColors = SliderDefaults.colors(
        thumbColor = Color.White,
        activeTrackColor = colorResource(R.color.red_70),
        inactiveTrackColor = Color(0x33FFFFFF),
    )

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Slider values are fractions of the duration; seek to the matching position in milliseconds
        val playerScrubAction: (Float) -> Unit = remember(onSliderChange, onSeek, duration) {
            {
                // Both callbacks fire on every drag step. For example, with duration 56000 and a
                // fraction of 0.35, onSeek receives 19600. The remember keys include duration, so
                // a new duration rebuilds the lambda instead of keeping a stale one.
                onSliderChange(it)
                onSeek((it * duration).toLong())
            }
        }
        // Semantics are cleared, so accessibility services do not expose this slider. The default
        // value range is 0 to 1, and steps = 0 keeps it continuous. The track is a flat 4 dp bar
        // with no thumb gap, no stop indicator and no tick marks.
        Slider(
            modifier = Modifier
                .clearAndSetSemantics { }
                .height(18.dp)
                .padding(horizontal = 12.dp)
                .padding(top = 4.dp)
                .fillMaxWidth(),
            value = sliderPosition,
            onValueChange = playerScrubAction,
            onValueChangeFinished = onSeekFinished,
            colors = sliderColors,
            interactionSource = interactionSource,
            steps = 0,
            thumb = {
                Spacer(
                    modifier
                        .size(DpSize(18.dp, 18.dp))
                        .hoverable(interactionSource = interactionSource)
                        .background(sliderColors.thumbColor, CircleShape)
                )
            },
            track = {
                SliderDefaults.Track(
                    sliderState = it,
                    modifier = Modifier.height(4.dp),
                    thumbTrackGapSize = 0.dp,
                    trackInsideCornerSize = 0.dp,
                    drawStopIndicator = null,
                    drawTick = { _, _ -> },
                    colors = sliderColors,
                )
            },
        )

        // This row is also hidden from semantics. Its wider horizontal padding indents the labels
        // a little from the slider's ends.
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 3.dp)
                .clearAndSetSemantics { },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Formats currentPosition, not sliderPosition, so the caller has to keep the two in
            // step for the label to match the thumb.
            Text(
                modifier = Modifier,
                text = VideoUtils.humanReadableTime(currentPosition),
                style = TextStyles.verticalVideoTimecodes(),
            )

            // The weighted spacer takes all the free width and pushes the duration label to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                modifier = Modifier,
                text = VideoUtils.humanReadableTime(duration),
                style = TextStyles.verticalVideoTimecodes(),
            )
        }
    }
}

@PreviewLightDark
@Composable
fun VideoPlayerSeekbarPreview() {
    // 0.35 of 56000 gives a currentPosition of 19600, which matches the thumb's fraction.
    val position = 0.35f
    val duration = 56000L
    // The black background keeps the white thumb visible in both light and dark previews.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).padding(16.dp), contentAlignment = Alignment.Center) {
        VideoPlayerSeekbar(
            duration = duration,
            currentPosition = (position * duration).toLong(),
            onSeek = {},
            sliderPosition = position,
            onSliderChange = {},
            onSeekFinished = {},
        )
    }
}
