/*
 * Draws a fixed, stateless mock-up of the vertical video player for previewing its layout, built
 * from sample values and no-op callbacks. A root Box stacks three layers in order: the centred
 * 9:16 thumbnail, then a bottom-aligned column with the captions and controls row above a
 * gradient-backed title and seek bar, then an empty 9:16 box on top. Only the thumbnail and title
 * come from videoInfo; every other value is hard-coded.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.model.structures.VideoInfo

/**
 * Compose aspectRatio takes width over height, so 9/16 = 0.5625 gives a portrait frame whose
 * height is 16/9 of its width.
 */
private const val ASPECT_RATIO = 9f / 16f

// Sample layout of the player: thumbnail, captions, controls, title and seek bar.
@Composable
private fun VerticalVideoPlayerPreview(
    videoInfo: VideoInfo.ShortForm,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        Box(
            Modifier.align(Alignment.Center)
                .aspectRatio(ASPECT_RATIO)
        ) {
            // A null thumbnail becomes an empty URL; fallbackDrawableId is the drawable shown in
            // its place.
            NewsImage(
                imageUrl = videoInfo.thumbnail.orEmpty(),
                modifier = Modifier.aspectRatio(ASPECT_RATIO),
                fallbackDrawableId = R.drawable.fallback9_16
            )
        }

        Column(
            modifier = Modifier.align(Alignment.BottomEnd)
        ) {
            // spacedBy with Alignment.End keeps 14.dp between children, and the captions'
            // weight(1f) takes all width the controls leave, so the controls stay pinned to the
            // right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.End),
            ) {
                // Placed first with bottom alignment, the caption text grows upward from the lower
                // left.
                Captions(
                    captions = "Captions here, starting from bottom left",
                    modifier = Modifier.padding(start = 20.dp).weight(1f)
                )
                VerticalVideoPlayerControls(
                    videoInfo = videoInfo,
                    isShowTitleShareIconVisible = true,
                    isWatchLaterEnabled = false,
                    captionsEnabled = true,
                    preferredCaptionsLanguage = VideoPosition.MIDDLE,
                    onReplayClick = {},
                    onWatchLaterClick = {},
                    onCaptionsClick = {},
                    onLanguageSelectionClick = {},
                    onShareClick = {},
                    onVideoTitleClick = {},
                    modifier = Modifier,
                )
            }
            // The gradient is transparent at the top edge and solid black from 40% of the column's
            // height down, so the title and seek bar sit on black while the upper part blends into
            // the video.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            colorStops = *arrayOf(
                                0.0f to Color.Transparent,
                                0.4f to Color.Black,
                                1f to Color.Black
                            )
                        )
                    ),
            ) {
                // A null title shows as empty text rather than failing.
                Text(
                    text = videoInfo.title.orEmpty(),
                    modifier = Modifier
                        .padding(top = 40.dp, bottom = 12.dp)
                        .padding(horizontal = 20.dp),
                    style = TextStyles.videoLabel()
                )
                // Position is derived from progress: 56000 × 0.35 = 19600, so the thumb and
                // elapsed value agree.
                VideoPlayerSeekbar(
                    duration = 56000,
                    position = (56000L * 0.35f).toLong(),
                    progress = 0.35f,
                    onSeekValueChange = {},
                    onSeekStart = {},
                    onSeekComplete = {},
                )
            }
        }
        // Declared last, this box draws above every earlier child, covering the centred 9:16 video
        // area with an empty spacer.
        Box(
            Modifier.align(Alignment.Center)
                .aspectRatio(ASPECT_RATIO)
        ) {
            Spacer(modifier = Modifier.fillMaxSize())
        }
    }
}
