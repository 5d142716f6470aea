/*
 * Shows one portrait short-form video and its overlay, driving an ExoPlayer from the Compose state
 * passed in. The parent owns the play, mute and caption state; this code reacts to
 * isVideoSelected, isPlaying and isMuted and reports user taps back as PlayerAction values. Only
 * the selected item loads its URL, plays and forwards end or error events, so unselected items in
 * a feed stay silent and paused. Effects run in a set order: listeners attach, audio focus is
 * registered, the content URL is resolved and prepared, and the AndroidView update or the state
 * effect then starts playback.
 */
package com.cylara.composables.media

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.composables.TextStyles
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.cylara.utils.NetworkUtils
import com.cylara.video.VideoPlayerAudioFocusFactory
import rx.android.schedulers.AndroidSchedulers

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
    onSkipTo: (VideoInfo.ShortForm) -> Unit,
    onVideoEnded: () -> Unit,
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
    val analyticsTracker = runCatching { AppModule.getEventTracker() }.getOrNull()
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
            if (isPlaying && exoPlayer.hasMediaItem() && !exoPlayer.isPlaying) {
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
    val latestVideoInfo by rememberUpdatedState(videoInfo)
    val latestIsVideoSelected by rememberUpdatedState(isVideoSelected)
    val latestAnalytics by rememberUpdatedState(analytics)
    val latestOnVideoEnded by rememberUpdatedState(onVideoEnded)
    val latestOnVideoError by rememberUpdatedState(onVideoError)
    val latestViewModel by rememberUpdatedState(viewModel)
    DisposableEffect(exoPlayer) {
        // End and error events are forwarded only for the selected video, so a background player
        // can't advance the feed or raise an error.
        exoPlayer.playerListener.endedListener = {
            if (latestIsVideoSelected) {
                adManager?.mainVideoIsStopped()
                latestOnVideoEnded()
            }
        }
        exoPlayer.playerListener.errorListener = {
            if (latestIsVideoSelected) {
                latestOnVideoError()
            }
        }
        // On dispose the ad manager is told the main video stopped, even if it was only paused.
        onDispose {
            exoPlayer.clearListeners()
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
        NetworkUtils.rxGetRedirectedUrl(videoUrl, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resolvedUrl ->
                val mediaItem = MediaItem.fromUri(resolvedUrl)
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
                AppModule.getCrashManager().reportNonfatal(error, "playVideo")
            })
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // An aspect ratio of 0.5625 is 9:16, a portrait frame centred in the outer box.
        Box(modifier = Modifier
            .align(Alignment.Center)
            .aspectRatio(0.5625f)) {
            // The factory hands over the remembered view; update runs again on recompositions that
            // change the state it reads, calling onStartVideo each time while selected.
            AndroidView(factory = { playerView }, update = {
                if (isVideoSelected) {
                    onStartVideo()
                        if (isPlaying && exoPlayer.hasMediaItem() && !exoPlayer.isPlaying) {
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
                            onPlayerAction(PlayerAction.TogglePlay)
                        },
                        {
                            onPlayerAction(PlayerAction.ToggleMute)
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
