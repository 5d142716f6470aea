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

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Player.REPEAT_MODE_OFF
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.BasicPrimaryButton
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.composables.accessibility.TalkBackStateListener
import com.cylara.databinding.VerticalVideoPlayerBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toShortForm
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.NetworkUtils
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView
import com.cylara.video.VideoPlayerAudioFocusFactory
import kotlin.math.roundToInt
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rx.android.schedulers.AndroidSchedulers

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
    val viewStateState = viewModel.viewState.collectAsStateWithLifecycle()
    val viewState by viewStateState
    val playlist = viewState.playlist
    val pageCount = playlist.size
    // Set once from the view state because remember has no key; after that it follows only the
    // pager, not later values of viewState.selectedVideo.
    val selectedVideoState = remember { mutableIntStateOf(viewState.selectedVideo) }
    var selectedVideo by selectedVideoState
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
    val previousVideoIndex = remember { mutableIntStateOf(-1) }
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
        // An ended video moves one page past selectedVideo, a skip by its direction. With 5 videos
        // and selectedVideo 4, nextVideo is 5, which is not below 5, so nothing happens.
        viewModel.videoEvent.collect {
            val nextVideo = selectedVideo + ((it as? VerticalVideoEvent.SkipTo)?.direction ?: 1)
            if (nextVideo in 0 until pagerState.pageCount) {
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
            // Each page is one VerticalVideoPagerItem: the player, or the error panel for a video
            // that failed. A page that ends hands over through the view model's videoEvent above.
            with(
                VerticalVideoPagerItem(
                    playlist, pageCount, analytics, firstVideoInitiate, modifier, viewModel, disableAds,
                    addBottomNavigationPadding, 0, selectedVideoState, scope, pagerState,
                    previousVideoIndex, viewStateState,
                )
            ) {
                invoke(page)
            }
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
                viewModel.onDismissOnboarding()
            }
        }
    }
}

/*
 * Shows one portrait short-form video and its overlay, driving an ExoPlayer from the Compose state
 * passed in. The parent owns the play, mute and caption state; this code reacts to
 * isVideoSelected, isPlaying and isMuted and reports user taps back as PlayerAction values. Only
 * the selected item loads its URL, plays and forwards end or error events, so unselected items in
 * a feed stay silent and paused. Effects run in a set order: listeners attach, audio focus is
 * registered, the content URL is resolved and prepared, and the AndroidView update or the state
 * effect then starts playback.
 */
// Plays one short-form video: wires the player's effects and lifecycle hooks,
// the player view and the overlay (captions, controls, title and seek bar).
@Composable
private fun VerticalVideoPlayer(
    modifier: Modifier = Modifier,
    videoInfo: VideoInfo.ShortForm,
    isVideoSelected: Boolean,
    videoPosition: VideoPosition,
    didShowOnboarding: Boolean,
    onStartVideo: () -> Unit,
    onShareVideo: (VideoInfo.ShortForm) -> Unit,
    onReadArticle: (VideoInfo.ShortForm) -> Unit,
    onSkipTo: (offset: Int) -> Unit,
    onVideoEnded: () -> Boolean,
    onVideoError: () -> Unit,
    onPlayerAction: (PlayerAction) -> Unit,
    isMuted: Boolean = true,
    isPlaying: Boolean = true,
    enableCaptions: Boolean,
    analytics: ExoplayerAnalytics,
    viewModel: VerticalVideoViewModel,
    adManager: FreewheelAdManager?
) {
    val context = LocalContext.current
    val analyticsTracker = runCatching { AppModule.eventTracker }.getOrNull()
    // Keyed on id and selection, so the start metric and trackClip fire each time this video
    // becomes selected; a null expected length is logged as -1.
    LaunchedEffect(videoInfo.id, isVideoSelected) {
        if (isVideoSelected) {
            val expectedLengthSec = expectedVideoLengthSeconds(videoInfo)
            NBCLog.d(
                "VERTICAL_VIDEO",
                "VERTICAL_VIDEO_METRIC start videoId=${videoInfo.id}, mpxId=${videoInfo.externalId}, expectedLengthSec=${expectedLengthSec ?: -1L}, rawVideoDuration=${videoInfo.videoDuration}, rawMparticleLength=${videoInfo.mparticle["video length"].toString()}"
            )
            analytics.trackClip()
        }
    }
    // Gates Captions until the first STATE_READY; nothing here sets it back to false.
    var isReady by remember { mutableStateOf(false) }
    // The player is keyed on the video id, so a new id gets a new player and every effect keyed on
    // exoPlayer restarts.
    val exoPlayer = rememberExoPlayer(key = videoInfo.id)
    analytics.exoplayer = exoPlayer
    // Lets the long-lived listener read the current selection without re-registering, so a player
    // that starts while offscreen never requests audio focus.
    val latestIsVideoSelectedForPlayerState by rememberUpdatedState(isVideoSelected)
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    isReady = true
                }
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                if (playing && latestIsVideoSelectedForPlayerState) {
                    onPlayerAction(PlayerAction.RequestAudioFocus)
                }
            }
        }
        exoPlayer.addListener(listener)
        // Removing the listener and abandoning focus together keeps a disposed player from holding
        // focus.
        onDispose {
            exoPlayer.removeListener(listener)
            onPlayerAction(PlayerAction.AbandonAudioFocus)
        }
    }
    // Runs once per composition entry; the focus callback pauses this player when another app
    // takes audio focus.
    LaunchedEffect(Unit) {
        onPlayerAction(
            PlayerAction.SetAudioFocus(
                VideoPlayerAudioFocusFactory.create({
                    // Audio focus lost: stop playing
                    exoPlayer.pause()
                })
            )
        )
    }
    // Pauses when the lifecycle leaves resumed, and also when videoInfo changes and the effect is
    // disposed.
    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle, videoInfo) {
        onPauseOrDispose {
            exoPlayer.pause()
        }
    }
    LaunchedEffect(isVideoSelected, isMuted, isPlaying) {
        // Volume drops to 0 as well as pausing, so an unselected player stays silent even if
        // something resumes it.
        if (!isVideoSelected) {
            exoPlayer.pause()
            adManager?.mainVideoIsStopped()
            exoPlayer.volume = 0f
        } else {
            exoPlayer.volume = if (isMuted) 0f else 1f
            // Plays only when media is already set; before the URL resolves this does nothing, and
            // the AndroidView update block below applies the same check. Example: selected,
            // isPlaying true, media set, player idle leads to requesting focus, playing and
            // telling the ad manager.
            if (isPlaying && (exoPlayer.mediaItemCount > 0) && !exoPlayer.isPlaying) {
                onPlayerAction(PlayerAction.RequestAudioFocus)
                exoPlayer.play()
                adManager?.mainVideoIsPlaying()
            } else if (!isPlaying && exoPlayer.isPlaying) {
                exoPlayer.pause()
                adManager?.mainVideoIsPaused()
            }
        }
    }
    // These snapshots keep the callbacks set below current while that effect stays keyed only on
    // exoPlayer.
    val latestVideoInfo = rememberUpdatedState(videoInfo)
    val latestIsVideoSelected = rememberUpdatedState(isVideoSelected)
    val latestIsPlaying = rememberUpdatedState(isPlaying)
    val latestAnalytics = rememberUpdatedState(analytics)
    val latestOnVideoEnded = rememberUpdatedState(onVideoEnded)
    val latestOnVideoError = rememberUpdatedState(onVideoError)
    val latestViewModel = rememberUpdatedState(viewModel)
    DisposableEffect(exoPlayer) {
        // End and error events are forwarded only for the selected video, so a background player
        // can't advance the feed or raise an error. At the end, onVideoEnded says whether the same
        // clip restarts; otherwise the view model moves on.
        exoPlayer.playerListener.setEndedListener(
            VideoEndedHandler(exoPlayer, adManager, latestVideoInfo, latestIsVideoSelected, latestAnalytics, latestOnVideoEnded, latestViewModel)
        )
        exoPlayer.playerListener.setErrorListener(
            VideoErrorHandler(latestVideoInfo, latestIsVideoSelected, latestOnVideoError)
        )
        // On dispose the ad manager is told the main video stopped, even if it was only paused.
        onDispose {
            exoPlayer.playerListener.release()
            adManager?.mainVideoIsStopped()
        }
    }
    // The view is keyed on the video id like the player and is bound to it once, when it is
    // created.
    val playerView = rememberVideoPlayerView(key = videoInfo.id) { playerView ->
        playerView.setPlayer(exoPlayer)
    }
    // Keyed on the content source and selection, so loading is deferred until the video is
    // selected; deselecting only pauses and keeps any media item already set.
    LaunchedEffect(playerView, videoInfo.contentSrc, isVideoSelected) {
        if (!isVideoSelected) {
            exoPlayer.pause()
            return@LaunchedEffect
        }
        val videoUrl = videoInfo.contentSrc
        // Null or blank sources fail fast through onVideoError, without a network call.
        if (videoUrl.isNullOrBlank()) {
            NBCLog.e(
                "VERTICAL_VIDEO",
                "VERTICAL_VIDEO_PLAYBACK_ERROR stage=missing_content_src videoId=${videoInfo.id}, mpxId=${videoInfo.externalId}, title=${videoInfo.title}"
            )
            onVideoError()
            return@LaunchedEffect
        }
        NBCLog.d("VERTICAL_VIDEO", "${videoInfo.id} -> original videoUrl: $videoUrl")
        // The source is resolved through its redirects first; results are observed on the main
        // thread, where the player is used.
        val subscription = NetworkUtils.rxGetRedirectedUrl(videoUrl, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resolvedUrl ->
                val mediaItem = MediaItem.fromUri(resolvedUrl ?: videoUrl)
                    .buildUpon()
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(videoInfo.title)
                            .build()
                    ).build()
                // The MIME type forces HLS handling whatever the resolved URL looks like, and
                // playback starts from position 0.
                exoPlayer.setMediaItem(mediaItem, 0L)
                exoPlayer.prepare()
                // A resolved URL causes no recomposition, so the update block's play check would
                // not run again; it is applied here, as VideoUrlResolvedHandler does.
                if (latestIsPlaying.value && latestIsVideoSelected.value) {
                    exoPlayer.play()
                    adManager?.mainVideoIsPlaying()
                }
            }, { error ->
                NBCLog.e(
                    "VERTICAL_VIDEO",
                    "VERTICAL_VIDEO_PLAYBACK_ERROR stage=resolve_url videoId=${videoInfo.id}, mpxId=${videoInfo.externalId}, title=${videoInfo.title}, contentSrc=$videoUrl",
                    error
                )
                // A failed resolve shows a toast and reports a nonfatal; it does not call
                // onVideoError.
                Toast
                    .makeText(context, "Error getting video url", Toast.LENGTH_LONG)
                    .show()
                AppModule.crashManager.reportNonfatal(error, "playVideo")
            })
        try {
            awaitCancellation()
        } finally {
            subscription.unsubscribe()
        }
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // An aspect ratio of 0.5625 is 9:16, a portrait frame centred in the outer box.
        Box(modifier = Modifier
            .align(Alignment.Center)
            .aspectRatio(ASPECT_RATIO)) {
            // The factory hands over the remembered view; update runs again on recompositions that
            // change the state it reads, calling onStartVideo each time while selected.
            AndroidView(factory = { playerView }, update = {
                if (isVideoSelected) {
                    onStartVideo()
                        if (isPlaying && (exoPlayer.mediaItemCount > 0) && !exoPlayer.isPlaying) {
                            exoPlayer.play()
                            adManager?.mainVideoIsPlaying()
                        }

                }
            })
        }

        Column(
            modifier = Modifier.align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Controls and captions fade in only after onboarding has been shown and only for the
            // selected video.
            AnimatedVisibility(
                visible = didShowOnboarding && isVideoSelected,
                modifier = Modifier,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.End),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Captions are added only after the player first reaches ready.
                    if (isReady) {
                        Captions(
                            videoInfo,
                            exoPlayer,
                            enableCaptions,
                            Modifier
                                .padding(start = 20.dp)
                                .weight(1f),
                        )
                    }
                    VerticalVideoPlayerControls(
                        videoInfo,
                        isPlaying,
                        isMuted,
                        enableCaptions,
                        videoPosition,
                        {
                            // The ad manager is told about the state being entered, judged from
                            // the player's current isPlaying; the parent then flips isPlaying, and
                            // the state effect above applies it.
                            if (exoPlayer.isPlaying) {
                                adManager?.mainVideoIsPaused()
                            } else {
                                adManager?.mainVideoIsPlaying()
                            }
                            onPlayerAction(PlayerAction.SetPLayerPlayPauseState(!isPlaying))
                        },
                        {
                            onPlayerAction(PlayerAction.ToggleVolume)
                        },
                        onShareVideo,
                        {
                            onPlayerAction(PlayerAction.ToggleCaptions)
                        },
                        onReadArticle,
                        onSkipTo,
                        Modifier
                    )
                }
            }
            if (isVideoSelected) {
                // Gradient runs from transparent at the top to solid black from 40% down, so the
                // title and seek bar stay readable over the video.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                0.0f to Color.Transparent, 0.4f to Color.Black, 1.0f to Color.Black
                            )
                        )
                ) {
                    if (didShowOnboarding) {
                        // A null title renders as empty text.
                        Text(
                            text = videoInfo.title ?: "",
                            modifier = Modifier
                                .padding(top = 40.dp, bottom = 12.dp)
                                .padding(horizontal = 20.dp),
                            style = TextStyles.videoLabel()
                        )
                    }
                    // Seek start and seek events are only reported to analytics here; the seek bar
                    // itself works on exoPlayer.
                    VideoSeekBar(
                        exoPlayer,
                        isPlaying,
                        didShowOnboarding,
                        onStartSeek = {
                            analytics.trackStartSeek()
                        },
                        onSeek = {
                            analytics.trackSeek()
                        })
                }
            }
        }
    }
}

/*
 * Stacks a vertical short-form video player and an ad view in one full-size box, and switches
 * between them through a remembered flag. The flag starts true only when ads are allowed and
 * onboarding was shown, and it is reset for each video id. When the ad view reports that it has
 * finished, it clears the flag and hands playback to the player. The ad view also publishes its ad
 * manager into remembered state that the player reads.
 */
@Composable
internal fun VerticalVideoPlayerContainer(
    videoInfo: VideoInfo.ShortForm,
    isVideoSelected: Boolean,
    disableAds: Boolean,
    videoPosition: VideoPosition,
    didShowOnboarding: Boolean,
    onStartVideo: () -> Unit,
    onShareVideo: (VideoInfo.ShortForm) -> Unit,
    onReadArticle: (VideoInfo.ShortForm) -> Unit,
    onSkipTo: (offset: Int) -> Unit,
    onVideoError: () -> Unit,
    onPlayerAction: (PlayerAction) -> Unit,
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
                verticalVideoPlayerContainerShouldRestartVideo(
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

/*
 * Builds the pieces of a vertical short-form video player for Compose: an ExoPlayer wrapped in
 * NBCExoPlayer, a PlayerView inflated from a layout binding, and an overlay column of playback
 * controls. The player and view are each held by remember with a caller-supplied key, so both are
 * rebuilt only when that key changes. The controls keep no playback state of their own: they show
 * the flags they receive and report taps through callbacks. A preview-only variant shows the
 * form's preview in place of a player.
 */
/**
 * Passed to setAspectRatio on the inflated root layout in rememberVideoPlayerView.
 */
private const val VIDEO_SIZE_RATIO = 0.5625f

/**
 * Lays out the controls as a right-aligned column packed toward the bottom, spaced 10.dp apart;
 * each button calls back the matching lambda.
 */
@Composable
private fun VerticalVideoPlayerControls(
    form: VideoInfo.ShortForm,
    isPlaying: Boolean,
    isMuted: Boolean,
    captionsEnabled: Boolean,
    position: VideoPosition,
    onTogglePlayPause: (Boolean) -> Unit,
    onToggleVolume: (Boolean) -> Unit,
    onShareVideo: (VideoInfo.ShortForm) -> Unit,
    onToggleCaptions: (Boolean) -> Unit,
    onReadArticle: (VideoInfo.ShortForm) -> Unit,
    onSkipTo: (offset: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts false, so the skip buttons stay hidden until TalkBackStateListener reports that
    // TalkBack is on.
    var isTalkBackEnabled by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.padding(top = 12.dp, end = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.Bottom),
        horizontalAlignment = Alignment.End,
    ) {
        TalkBackStateListener { isTalkBackEnabled = it }
        PlayPauseButton(isPlaying, onTogglePlayPause)
        VolumeButton(isMuted, onToggleVolume)
        // Skip buttons are only shown while TalkBack is on
        if (isTalkBackEnabled) {
            // SINGLE disables both skip buttons; BEGINNING disables only previous, and END
            // disables only next.
            val previousIsEnabled = position != VideoPosition.BEGINNING && position != VideoPosition.SINGLE
            PlayPreviousButton(previousIsEnabled, onClick = { onSkipTo(-1) })
            val nextIsEnabled = position != VideoPosition.END && position != VideoPosition.SINGLE
            PlayNextButton(nextIsEnabled, onClick = { onSkipTo(1) })
        }
        // The captions toggle appears only when both the srt and vtt URLs are non-null; one alone
        // is not enough.
        if (form.srtUrl != null && form.vttUrl != null) {
            CaptionsToggle(captionsEnabled, onToggleCaptions)
        }
    }
}

@Composable
internal fun VerticalVideoPlayerPreviewOnly(
    form: VideoInfo.ShortForm,
    modifier: Modifier = Modifier,
) {
    var size by remember { mutableStateOf(IntSize.Zero) }
    Box(modifier.onGloballyPositioned { size = it.size }) {
        // The preview fills the Box, so the caller's modifier decides its bounds.
        VerticalVideoPlayerPreview(form, Modifier.fillMaxSize())
    }
}

@Composable
fun rememberExoPlayer(key: Any): NBCExoPlayer {
    val context = LocalContext.current
    // The player is built only on first composition and whenever the key changes.
    val player = remember(key) {
        val exoPlayer = ExoPlayer.Builder(context).build()
        // With repeat off, playback stops at the end of the item rather than looping.
        exoPlayer.repeatMode = REPEAT_MODE_OFF
        NBCExoPlayer(exoPlayer)
    }
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    return player
}

@Composable
fun rememberVideoPlayerView(
    key: Any,
    configuration: (NBCPlayerView) -> Unit,
): View {
    val context = LocalContext.current
    return remember(key) {
        val binding = VerticalVideoPlayerBinding.inflate(LayoutInflater.from(context))
        binding.root.setAspectRatio(VIDEO_SIZE_RATIO)
        with(binding.verticalVideoPlayer) {
            // Hides PlayerView's built-in controller, so playback controls must come from
            // elsewhere.
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
            // Hides the view's own subtitles; the safe call skips this when there is no subtitle
            // view.
            subtitleView?.visibility = View.GONE
        }
        // Runs after the defaults above and only when the view is created, so the configuration
        // lambda can override them.
        configuration(binding.verticalVideoPlayer)
        binding.root
    }
}

/*
 * Draws a fixed, stateless mock-up of the vertical video player for previewing its layout, built
 * from sample values and no-op callbacks. A root Box stacks three layers in order: the centred
 * 9:16 thumbnail, then a bottom-aligned column with the captions and controls row above a
 * gradient-backed title and seek bar, then an empty 9:16 box on top. Only the thumbnail and title
 * come from videoInfo; every other value is hard-coded.
 */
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
                url = videoInfo.thumbnail.orEmpty(),
                modifier = Modifier.aspectRatio(ASPECT_RATIO),
                fallbackRes = R.drawable.fallback9_16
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
                    form = videoInfo,
                    isPlaying = true,
                    isMuted = false,
                    captionsEnabled = true,
                    position = VideoPosition.MIDDLE,
                    onTogglePlayPause = {},
                    onToggleVolume = {},
                    onShareVideo = {},
                    onToggleCaptions = {},
                    onReadArticle = {},
                    onSkipTo = {},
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
                    currentPosition = (56000L * 0.35f).toLong(),
                    onSeek = {},
                    onSeekFinished = {},
                    sliderPosition = 0.35f,
                    onSliderChange = {},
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

/*
 * Draws a video scrub bar with an elapsed-time label and a total-time label under it. The caller
 * owns all of the state. It passes a fraction in sliderPosition plus currentPosition and duration.
 * It gets changes back through onSliderChange and onSeek on every drag step, and through
 * onSeekFinished when the drag ends. One remembered interaction source is shared by the slider and
 * its custom thumb.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
                    Modifier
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

/*
 * Draws a vertical video playback error panel: a centered message and a single reload button that
 * calls back to the caller. It also has helpers for the player container: one walks a Context
 * chain to its Activity, and one turns duration text into whole seconds. Another picks a clip's
 * expected length from an analytics entry, falling back to the video's own duration. The restart
 * check first closes the current analytics session and opens a new continuous one. It then clears
 * the ad flag and returns whether the view state asks to loop.
 */
/**
 * Holds no state of its own: onConfirmation goes straight to the button, so hiding the panel after
 * a tap is up to the caller.
 */
@Composable
fun PlaybackErrorDialog(
  onConfirmation: () -> Unit,
  dialogText: String,
) {
  Column(
    modifier = Modifier
      .padding(horizontal = 15.dp, vertical = 22.dp)
      .widthIn(max = 270.dp)
      .wrapContentHeight(),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // minLines = 2 keeps the panel height steady when the message fits on one line.
    Text(
      text = dialogText,
      modifier = Modifier.wrapContentHeight(),
      textAlign = TextAlign.Center,
      minLines = 2,
      style = TextStyles.videoErrorLabel(),
    )
    // Lets the reload button shrink below the usual minimum touch target size.
    CompositionLocalProvider(
      LocalMinimumInteractiveComponentSize provides 1.dp,
    ) {
      Row(
        modifier = Modifier
          .padding(top = 29.dp),
        horizontalArrangement = Arrangement.spacedBy(27.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom,
      ) {
        BasicPrimaryButton(
          text = stringResource(R.string.vertical_video_reload_button),
          textStyle = TextStyles.primaryButton().copy(fontSize = 20.sp),
          shape = RoundedCornerShape(0.dp),
          contentPadding = PaddingValues(horizontal = 65.dp, vertical = 12.dp),
          onClick = onConfirmation,
        )
      }
    }
  }
}

@Preview
@Composable
fun DialogPreview() {
  PlaybackErrorDialog(
    onConfirmation = {},
    dialogText = stringResource(R.string.video_error_two_lines),
  )
}

/**
 * Unwraps ContextWrapper layers until an Activity appears, and any other context type ends in
 * null; tailrec turns the recursion into a loop, so deep wrapper chains use no extra stack.
 */
private tailrec fun Context.findActivity(): Activity? {
  return when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
  }
}

// Accepts "ss", "mm:ss" or "hh:mm:ss"; blank values, "live" and other formats give null.
private fun parseDurationSeconds(duration: String?): Long? {
  // Whitespace-only input counts as blank and returns null before any splitting.
  val text = duration?.trim()?.takeIf { it.isNotEmpty() } ?: return null

  if (text.equals("live", ignoreCase = true)) {
    return null
  }

  val parts = text.split(":")

  return when (parts.size) {
    1 -> {
      // Fractional seconds are cut toward zero, so "12.9" gives 12.
      parts[0].toDoubleOrNull()?.toLong()
    }

    2 -> {
      // For example, "2:05" gives 2 * 60 + 5 = 125; minutes must be whole, so "1.5:00" returns
      // null.
      val minutes = parts[0].toLongOrNull() ?: return null
      val seconds = parts[1].toDoubleOrNull() ?: return null
      minutes * 60 + seconds.toLong()
    }

    3 -> {
      // For example, "1:02:03.7" gives 3600 + 120 + 3 = 3723.
      val hours = parts[0].toLongOrNull() ?: return null
      val minutes = parts[1].toLongOrNull() ?: return null
      val seconds = parts[2].toDoubleOrNull() ?: return null
      hours * 3600 + minutes * 60 + seconds.toLong()
    }

    else -> null
  }
}

internal fun expectedVideoLengthSeconds(
  videoInfo: VideoInfo.ShortForm,
): Long? {
  // The null result comes only when neither the "video length" entry nor videoDuration parses.
  val videoLength = videoInfo.mparticle["video length"] as String?
  return parseDurationSeconds(videoLength)
    ?: parseDurationSeconds(videoInfo.videoDuration)
}

private fun verticalVideoPlayerContainerShouldRestartVideo(
  exoPlayerAnalytics: ExoplayerAnalytics,
  videoInfo: VideoInfo.ShortForm,
  isVideoSelected: Boolean,
  canShowAds: Boolean,
  vm: VerticalVideoViewModel,
  wasShowingAd: MutableState<Boolean>,
): Boolean {
  // Unload must come before the new session so the old one is closed first; setting CONTINUOUS in
  // between tags only the new session, and it is skipped when the analytics object has no
  // videoInfo.
  exoPlayerAnalytics.trackUnload()
  exoPlayerAnalytics.videoInfo?.initiate = VideoInitiate.CONTINUOUS
  exoPlayerAnalytics.trackNewVideoSession()
  // The ad flag is read here only for the log line, because both branches below reset it.
  val showingAd = wasShowingAd.value
  NBCLog.i(
    "VERTICAL_VIDEO",
    "${videoInfo.id} -> restartVideo -> isVideoSelected: $isVideoSelected, canShowAds: $canShowAds, wasShowingAd: $showingAd",
  )

  // isVideoSelected and canShowAds only appear in the log, so the result depends on
  // loopCurrentVideo alone.
  return if ((vm.viewState.value).loopCurrentVideo) {
    wasShowingAd.value = false
    true
  } else {
    wasShowingAd.value = false
    false
  }
}

/*
 * VideoSeekBar keeps a slider in step with an ExoPlayer's playback position and lets the user drag
 * it to seek. A player listener tracks ready, ended and playing state, and a coroutine polls the
 * current position into the slider only while the player is ready, playing and not being dragged.
 * During a drag the slider value comes from the user, every change seeks the player, and
 * onStartSeek and onSeek bracket the gesture. A preview renders sample vertical video content
 * inside the dark app theme.
 */
/**
 * The default is null, so readers must handle a missing module unless a provider supplies one.
 */
val LocalAppModule = staticCompositionLocalOf<AppModule?> { null }

@Composable
fun VideoSeekBar(
    exoPlayer: ExoPlayer,
    isPlaying: Boolean,
    didShowOnboarding: Boolean,
    onStartSeek: () -> Unit,
    onSeek: () -> Unit,
    modifier: Modifier = Modifier
) {
    var userIsSeeking by remember { mutableStateOf(false) }
    var current by remember { mutableLongStateOf(0) }
    var sliderPosition by remember { mutableFloatStateOf(0f) }
    // ExoPlayer reports a negative duration while it is unknown, so this starts at 0 until
    // STATE_READY supplies the real value.
    var duration by remember { mutableLongStateOf(exoPlayer.duration.coerceAtLeast(0L)) }
    var isReady by remember { mutableStateOf(false) }
    var isNotPaused by remember { mutableStateOf(isPlaying) }
    // This writes state during composition: when the state says playing but the player is not
    // playing, it marks the player ready.
    if (isNotPaused && !exoPlayer.isPlaying) {
        isReady = true
    }
    // Keyed on the player, so the listener is removed and added again if a different player is
    // passed in.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Clearing isNotPaused on end changes a key of the polling effect, which stops
                    // the loop.
                    Player.STATE_ENDED -> isNotPaused = false
                    Player.STATE_READY -> {
                        // The duration is read again here because it becomes known once the player
                        // is ready.
                        duration = exoPlayer.duration.coerceAtLeast(0L)
                        isReady = true
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isNotPaused = isPlaying
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
        }
    }
    // Polls the playback position, waking up near each 200 ms boundary
    LaunchedEffect(isReady, isNotPaused, userIsSeeking) {
        // Any of the three keys changing restarts this effect, and the loop runs only when ready,
        // playing and not seeking.
        if (!isReady || !isNotPaused || userIsSeeking) {
            return@LaunchedEffect
        }
        while (true) {
            val pos = exoPlayer.currentPosition
            if (pos != current) {
                current = pos
                // For example, a position of 3000 ms in a 12000 ms video gives a slider value of
                // 0.25.
                sliderPosition = (pos.toFloat() / duration).coerceIn(0f, 1f)
            }
            // The wait is the time to the next multiple of 200 ms: at 1234 ms it is 1400 − 1234 =
            // 166 ms. At 1390 ms it would be 10 ms, so the floor of 100 ms applies.
            val delayMillis = ((current / 200) + 1) * 200 - current
            delay(delayMillis.coerceAtLeast(100))
        }
    }
    AnimatedVisibility(
        visible = didShowOnboarding,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The shown time comes from the slider, so it follows the user's drag instead of the
        // player.
        VideoPlayerSeekbar(
            duration = duration,
            currentPosition = (sliderPosition * duration).toLong(),
            onSeek = { exoPlayer.seekTo(it) },
            onSeekFinished = {
                userIsSeeking = false
                onSeek()
            },
            sliderPosition = sliderPosition,
            onSliderChange = {
                if (!userIsSeeking) {
                    // This fires only on the first change of a drag. userIsSeeking stays true
                    // until onSeekEnd and cancels polling so the player does not overwrite the
                    // drag.
                    onStartSeek()
                }
                userIsSeeking = true
                sliderPosition = it
            },
            modifier = modifier.semantics(mergeDescendants = true) {
                // Mergeing descendants lets accessibility services read a single description, such
                // as the current time of the total duration.
                stateDescription = "${formatTimeMs(((sliderPosition * duration).toLong()))} " +
                        " of ${formatTimeMs(duration)}"
                // A range of 0 to 1 with 99 steps gives 101 positions, that is, 1 % increments.
                this.progressBarRangeInfo = ProgressBarRangeInfo(
                    current = sliderPosition,
                    range = 0f..1f,
                    steps = 99
                )
            }
        )
    }
}

@Preview
@Composable
private fun VerticalVideoPreview() {
    val video = VideoUtils.buildVideo(
        title = "The Giza pyramid complex, near Cairo, features three main pyramids: Khufu, Khafre , and Menkaure. " +
                "Built around 2500 BC as tombs for pharaohs, they're iconic symbols of ancient Egypt.",
        videoId = "0",
        streamUrls = "https://cdn.pixabay.com/video/2024/03/24/205415-926967131_large.mp4",
    ).toShortForm(null, 0, null)
    // Excluding the system bars leaves only the other safe-drawing insets, such as a display
    // cutout, to pad the content.
    val safeDrawingInsets = WindowInsets.safeDrawing.exclude(WindowInsets.systemBars)
    NewsTheme(
        colorScheme = darkColorScheme(surface = Color.Black, onSurface = Color.White)
    ) {
        Scaffold(modifier = Modifier, contentWindowInsets = safeDrawingInsets) {
            VerticalVideoPreviewContent(video)
        }
    }
}
