/*
 * Stacks a vertical short-form video player and an ad view in one full-size box, and switches
 * between them through a remembered flag. The flag starts true only when ads are allowed and
 * onboarding was shown, and it is reset for each video id. When the ad view reports that it has
 * finished, it clears the flag and hands playback to the player. The ad view also publishes its ad
 * manager into remembered state that the player reads.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.model.structures.VideoInfo

@Composable
private fun VerticalVideoPlayerContainer(
    videoInfo: VideoInfo.ShortForm,
    isVideoSelected: Boolean,
    disableAds: Boolean,
    videoPosition: VideoPosition,
    didShowOnboarding: Boolean,
    onStartVideo: () -> Unit,
    onShareVideo: (VideoInfo.ShortForm) -> Unit,
    onReadArticle: (VideoInfo.ShortForm) -> Unit,
    onSkipTo: (newPosition: Long) -> Unit,
    onVideoError: () -> Unit,
    onPlayerAction: (action: Any?) -> Unit,
    analytics: ExoplayerAnalytics,
    addBottomNavigationPadding: Boolean,
    isMuted: Boolean,
    isPlaying: Boolean,
    enableCaptions: Boolean,
    modifier: Modifier = Modifier,
    viewModel: VerticalVideoViewModel,
) {
    val canShowAds = !disableAds
    // An ad is shown first only when ads are allowed and onboarding has already been shown
    val showAdFirst = !disableAds && didShowOnboarding

    // Keyed on the video id and showAdFirst, so moving to another video or changing either input
    // recreates the state with a fresh initial value, for example true again when the next video
    // appears with ads allowed.
    val showingAd = remember(videoInfo.id, showAdFirst) {
        mutableStateOf(
            showAdFirst
        )
    }
    // Reset to null for each video, so the player never holds the previous video's ad manager
    // before the ad view supplies a new one.
    val adManager = remember(videoInfo.id) {
        mutableStateOf<FreewheelAdManager?>(null)
    }
    // Lifts the content above the system navigation bar only when asked; otherwise there is no
    // bottom padding.
    val bottomPadding = if (addBottomNavigationPadding) {
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    } else 0.dp
    Box(
        modifier = modifier.padding(bottom = bottomPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The player counts as selected only while no ad is showing, so a selected item drives
        // exactly one of the two views.
        VerticalVideoPlayer(
            Modifier.fillMaxSize(),
            videoInfo,
            isVideoSelected && !showingAd.isShowingAd,
            videoPosition,
            didShowOnboarding,
            onStartVideo,
            onShareVideo,
            onReadArticle,
            onSkipTo,
            {
                // Passes the shared showingAd state itself rather than its current value, together
                // with canShowAds.
                shouldRestartVideo(
                    analytics,
                    videoInfo,
                    isVideoSelected,
                    canShowAds,
                    viewModel,
                    showingAd
                )
            },
            onVideoError,
            onPlayerAction,
            isMuted,
            isPlaying,
            enableCaptions,
            analytics,
            viewModel,
            adManager.adManager,
        )

        AdView(
            videoInfo,
            isVideoSelected && showingAd.isShowingAd,
            stringResource(R.string.ad_playing_accessibility_label),
            Modifier.fillMaxSize(),
            analytics,
            isMuted,
            true,
            { adManager.adManager = it },
            { showingAd.isShowingAd = false },
        )
    }
}

/**
 * Gives the flag state a readable name; the inline accessors only forward to value.
 */
private var MutableState<Boolean>.isShowingAd
    inline get() = value
    inline set(value) {
        this.value = value
    }

private var MutableState<FreewheelAdManager?>.adManager
    inline get() = value
    inline set(value) {
        this.value = value
    }
