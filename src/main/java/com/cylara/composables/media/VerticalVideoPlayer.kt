/*
 * Shows a full-screen feed of videos from the view model's playlist that the user swipes through
 * vertically, with one player per pager page. The view model's state supplies the playlist, the
 * starting index, the error flag and whether onboarding was seen. The pager's current page is
 * copied into selectedVideo, which decides which page's player is active. Two things advance to
 * the next page when one exists: an emission on videoEvent, or a page's own end callback. The
 * window keeps the screen on while there is no error, and a hidden spacer measures the container
 * so the close button can be placed below the status bar.
 */
package com.cylara.composables.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager.LayoutParams
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * This default only fails when time is read, so any composable that reads time needs an AppModule
 * provided above it.
 */
@SuppressLint("RestrictedApi")
val LocalAppModule =
    staticCompositionLocalOf<AppModule> {
        object : AppModule {
            override val time: TimeProvider
                get() = throw IllegalStateException("No TimeProvider set.")
        }
    }

@Composable
fun VerticalVideoContainer(
    viewModel: VerticalVideoViewModel,
    disableAds: Boolean,
    firstVideoInitiate: VideoInitiate,
    analytics: ExoplayerAnalytics,
    modifier: Modifier = Modifier,
    topRightButtonType: TopRightButtonType,
    addBottomNavigationPadding: Boolean,
) {
    val isTablet = booleanResource(R.bool.isLargeLayout)
    val viewState by viewModel.viewState.collectAsStateWithLifecycle()
    val playlist = viewState.playlist
    val pageCount = playlist.size
    // Set once from the view state because remember has no key; after that it follows only the
    // pager, not later values of viewState.selectedVideo.
    var selectedVideo by remember { mutableIntStateOf(viewState.selectedVideo) }
    // The page count lambda is read on every access, so changes in playlist size take effect,
    // while initialPage is used only when the state is first created.
    val pagerState = rememberPagerState(initialPage = selectedVideo) { pageCount }
    // Measured in pixels to match containerHeight; for example, 800dp at density 2.625 gives 2100
    // px.
    val screenHeight =
        with(LocalDensity.current) { LocalConfiguration.current.screenHeightDp.dp.toPx().roundToInt() }
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Stays 0 until the spacer is laid out, so the first frame uses the plain 10dp padding.
    var containerHeight by remember { mutableIntStateOf(0) }
    // -1 means no video has started yet. Only then is firstVideoInitiate passed on; once any page
    // reports a start, every player gets null.
    var previousVideoIndex by remember { mutableIntStateOf(-1) }
    // The close button sits 10dp from the top, plus the status bar height when the container
    // is taller than the screen.
    val adjustedTopPadding by remember(containerHeight) {
        // Rebuilt whenever containerHeight changes, since it is the remember key; the screen and
        // status bar heights are read at that time.
        derivedStateOf {
            if (screenHeight < containerHeight) statusBarHeight + 10.dp else 10.dp
        }
    }

    val scope = rememberCoroutineScope()
    // observe events for transitions
    LaunchedEffect(viewModel) {
        // Every emission moves one page past selectedVideo. With 5 videos and selectedVideo 4,
        // nextVideo is 5, which is not below 5, so nothing happens.
        viewModel.videoEvent.collect {
            val nextVideo = selectedVideo + 1
            if (nextVideo < pageCount) {
                scope.launch { pagerState.animateScrollToPage(nextVideo) }
            }
        }
    }

    // observe state of selected video
    LaunchedEffect(pagerState) {
        // Emits each new currentPage, so selectedVideo, and with it the active player, changes
        // whenever the pager's current page changes.
        snapshotFlow { pagerState.currentPage }
            .collect {
                selectedVideo = it
            }
    }

    val window = LocalContext.current.findActivity()?.window
    // Keyed on hasError, so onDispose clears the flag before the effect reruns and when the
    // composable leaves. The keep-screen-on flag therefore never outlasts this screen.
    DisposableEffect(viewState.hasError) {
        if (viewState.hasError) {
            window?.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose { window?.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    ConstraintLayout(modifier.fillMaxSize()) {
        // Create refs
        val (spacer, closeButton, pager, onboarding) = createRefs()

        // Invisible spacer that reports the height of the container
        Spacer(
            modifier =
                Modifier
                    .constrainAs(spacer) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        // fillToConstraints makes the spacer exactly as tall as the container, so
                        // onGloballyPositioned reports the container height.
                        height = Dimension.fillToConstraints
                    }
                    .onGloballyPositioned { coordinates: LayoutCoordinates ->
                        containerHeight = coordinates.size.height
                    }
        )

        // A beyondViewportPageCount of 0 composes no players for pages outside the viewport. A
        // snapPositionalThreshold of 0.75 sets how far a slow drag must go before the pager snaps
        // to the next page. The key ties page state to the video item rather than to its position.
        VerticalPager(
            state = pagerState,
            modifier =
                Modifier.constrainAs(pager) {
                    top.linkTo(spacer.top)
                    bottom.linkTo(spacer.bottom)
                },
            beyondViewportPageCount = 0,
            flingBehavior =
                PagerDefaults.flingBehavior(state = pagerState, snapPositionalThreshold = 0.75f),
            key = { playlist[it].hashCode() },
        ) { page ->
            VerticalVideoPlayer(
                video = playlist[page],
                isSelected = page == selectedVideo,
                videoInitiate = if (previousVideoIndex == -1) firstVideoInitiate else null,
                analytics = analytics,
                modifier = modifier,
                viewModel = viewModel,
                disableAds = disableAds,
                addBottomNavigationPadding = addBottomNavigationPadding,
                hasError = viewState.hasError,
                onVideoStarted = { previousVideoIndex = page },
                onVideoEnded = {
                    if (page + 1 < pageCount) {
                        // Uses this page's index rather than selectedVideo, so the pager advances
                        // from the video that actually ended.
                        scope.launch { pagerState.animateScrollToPage(page + 1) }
                    }
                },
            )
        }

        // Vertical offset of the close button
        val closeIconOffset =
            if (isTablet) {
                // Used below as a negative y offset, which lifts the button up by this amount.
                dimensionResource(id = R.dimen.tablet_vv_close_button)
            } else {
                dimensionResource(id = R.dimen.phone_vv_close_button)
            }

        // Until onboarding has been shown, the button stays hidden, unless onboarding is turned
        // off by enableVerticalVideoOnboarding.
        AnimatedVisibility(
            visible = viewState.didShowOnboarding || !enableVerticalVideoOnboarding,
            modifier =
                Modifier.constrainAs(closeButton) {
                    // The margin is measured from the spacer's top. Status bar insets are then
                    // added as padding before the upward offset is applied.
                    top.linkTo(spacer.top, margin = adjustedTopPadding)
                    end.linkTo(parent.end)
                }
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .offset(y = -closeIconOffset)
                    .padding(dimensionResource(id = R.dimen.vv_close_button_padding)),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            TopRightButton(topRightButtonType, analytics, viewModel)
        }

        // Show Onboarding
        if (!viewState.didShowOnboarding) {
            // Centered over the container. Its callback tells the view model, and when
            // didShowOnboarding becomes true this overlay is removed and the close button fades
            // in.
            VerticalVideoOnboarding(
                modifier = Modifier.constrainAs(onboarding) { centerTo(spacer) },
            ) {
                viewModel.onOnboardingShown()
            }
        }
    }
}

/**
 * Walks the chain of ContextWrapper base contexts until it reaches an Activity. If there is none
 * it returns null, which leaves window null, and the screen-on flag calls are then skipped.
 */
private fun Context.findActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
