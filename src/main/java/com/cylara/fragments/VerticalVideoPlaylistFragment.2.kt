/*
 * Shows a full-screen vertical video player on a black surface with white content, handing the
 * view model, ad flag and an analytics wrapper to VerticalVideoContainer. The preview builds a
 * view model seeded with one default Video and renders the same screen through VerticalVideo.
 */
package com.cylara.fragments

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.media.TopRightButtonType
import com.cylara.composables.media.VerticalVideoContainer
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.ui.theme.NewsTheme

/**
 * Callers that omit viewModel get the instance scoped to the nearest ViewModelStoreOwner, so
 * recompositions reuse it. Ads stay enabled unless disableAds is true.
 */
@Composable
fun VerticalVideo(viewModel: VerticalVideoViewModel = viewModel(), disableAds:Boolean=false)
{
    // Only the safe-drawing area outside the system bars is applied as content insets
    val insets = WindowInsets.safeDrawing.exclude(WindowInsets.systemBars)
    NewsTheme(
        colorScheme = darkColorScheme(
            surface = Color.Black,
            onSurface = Color.White
        )
    ) {
        Scaffold(
            modifier = Modifier,
            contentWindowInsets = insets,
        ) {

            Surface(
                modifier = Modifier
                    .padding(it)
                    .fillMaxSize(),
            ) {
                val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
                // Wraps the app-wide tracker held by AppModule, so events from this screen go
                // through that shared tracker.
                val analytics = VideoAnalytics(eventTracker)
                // Playback here is reported as manually initiated, and the top-right control is a
                // close button.
                VerticalVideoContainer(viewModel, disableAds, VideoInitiate.MANUAL, analytics, Modifier.fillMaxSize(), TopRightButtonType.CLOSE, true)


            }
        }
    }
}

@Preview
@Composable
fun VerticalVideoPreview()
{
    val vm = VerticalVideoViewModel().apply {
        // A single default Video gives the preview something to render without loading real
        // content.
        setVideoPlaylist(0, listOf(Video()), true)
    }
    VerticalVideo(vm)
}
