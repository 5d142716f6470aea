/*
 * Renders one page of a vertical short-video pager, choosing for each playlist index either the
 * player or an error dialog. When a page becomes the selected one, it starts a new analytics
 * session, and it uses the shared previousVideoIndex state so the session starts only once per
 * selection change. The page's place in the playlist sets its VideoPosition. On the last page, a
 * pointer handler is added that passes every gesture to detectVerticalSwipe with the pager state.
 * The player container gets the view model's actions as callback objects.
 */
package com.cylara.composables.media

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.res.stringResource

import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.model.structures.VideoInfo

import kotlinx.coroutines.CoroutineScope

internal class VerticalVideoPagerItem(
    private val playlist : List<VideoInfo.ShortForm>,
    private val pageCount : Int,
    private val analytics: ExoplayerAnalytics,
    private val firstVideoInitiate : VideoInitiate,
    private val modifier : Modifier,
    private val viewModel : VerticalVideoViewModel,
    private val disableAds : Boolean,
    private val addBottomNavigationPadding: Boolean,
    private val dirty: Int,
    private val selectedVideo : MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val previousVideoIndex : MutableIntState,
    private val viewState : State<VerticalVideoViewState>
) {

    @Composable
    operator fun PagerScope.invoke(page : Int) {
        // page indexes straight into playlist, so it must stay below playlist.size.
        val video = playlist[page]
        // page is the index of the video within the entire playlist
        val isActive = page == selectedVideo.intValue

        val videoPosition = getVideoPosition(page, pageCount, playlist)

        // Only the END page gets a gesture handler; all other pages use the empty Modifier.
        val pageModifier = when(videoPosition) {
            VideoPosition.END -> {
                // With Unit as the key, the pointer block is not restarted on recomposition, so
                // one VelocityTracker is reused across all gestures on this page.
                Modifier.pointerInput(Unit) {
                    val velocityTracker = VelocityTracker()
                    awaitEachGesture {
                        detectVerticalSwipe(velocityTracker, coroutineScope, pagerState)
                    }
                }
            }
            else -> {
                Modifier
            }
        }

        // Because previousVideoIndex is set to page at the end of this block, later recompositions
        // of the same selected page skip it, and the session is started only once per change of
        // selection.
        if(isActive && page != previousVideoIndex.intValue) {
            analytics.videoInfo = video
            // A previousVideoIndex of -1 means no session has started yet, so only the first video
            // uses firstVideoInitiate and every later swipe is marked MANUAL.
            analytics.videoInfo?.initiate = if (previousVideoIndex.intValue == -1) firstVideoInitiate else VideoInitiate.MANUAL
            analytics.trackNewVideoSession()
            previousVideoIndex.intValue = page
        }

        // While the view state holds this video's id as the error, the dialog replaces the player
        // for this page only.
        if(viewState.value.errorVideoId == video.id) {
            Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PlaybackErrorDialog(
                    onConfirmation = ClearErrorVideoAction(viewModel),
                    dialogText = stringResource(R.string.video_error_two_lines)
                )
            }
        } else {
            val didShowOnboarding = viewState.value.didShowOnboarding || !enableVerticalVideoOnboarding
            // The player is sized by a new fillMaxSize modifier plus the END-page gesture handler;
            // the constructor's modifier is used only for the error box.
            VerticalVideoPlayerContainer(
                video,
                isActive,
                disableAds,
                videoPosition,
                didShowOnboarding,
                StartVideoPlayerAction(viewModel),
                ShareVideoAction(viewModel),
                ReadArticleAction(viewModel),
                SkipToAction(viewModel),
                SetErrorVideoAction(viewModel, video),
                PlayerActionHandler(viewModel),
                analytics,
                addBottomNavigationPadding,
                viewState.value.isMuted,
                viewState.value.isPlaying,
                viewState.value.enableCaptions,
                Modifier.fillMaxSize().then(pageModifier),
                viewModel
            )
        }
    }
}

@Composable
fun getVideoPosition(
    page: Int,
    pageCount: Int,
    playlist: List<VideoInfo.ShortForm>
): VideoPosition {
    // For a three-video playlist, pages 0, 1 and 2 give BEGINNING, MIDDLE and END. A one-video
    // playlist gives SINGLE, because the 0 branch is matched before lastIndex.
    return when (page) {
        0 -> {
            if( pageCount == 1 ) VideoPosition.SINGLE else VideoPosition.BEGINNING
        }

        playlist.lastIndex -> VideoPosition.END
        else -> VideoPosition.MIDDLE
    }
}
