/*
 * Pager page content that renders the held short-form video through VerticalVideoPlayerPreviewOnly
 * at full page size, the same for every page index.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cylara.model.structures.VideoInfo

class VerticalVideoPreviewPage(private val video: VideoInfo.ShortForm) {
    @Composable
    operator fun invoke(verticalPager: PagerScope, page: Int) {
        VerticalVideoPlayerPreviewOnly(video, Modifier.fillMaxSize())
    }
}
