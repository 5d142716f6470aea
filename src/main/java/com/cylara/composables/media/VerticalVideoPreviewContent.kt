package com.cylara.composables.media

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylara.model.structures.VideoInfo

/**
 * The page a preview shows for one video: the player's still mock-up filling the screen.
 */
@Composable
internal fun VerticalVideoPreviewContent(video: VideoInfo.ShortForm) {
    VerticalVideoPlayerPreviewOnly(video, Modifier.fillMaxSize())
}
