/*
 * VideoSeekBar keeps a slider in step with an ExoPlayer's playback position and lets the user drag
 * it to seek. A player listener tracks ready, ended and playing state, and a coroutine polls the
 * current position into the slider only while the player is ready, playing and not being dragged.
 * During a drag the slider value comes from the user, every change seeks the player, and
 * onStartSeek and onSeek bracket the gesture. A preview renders sample vertical video content
 * inside the dark app theme.
 */
package com.cylara.composables.media

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Scaffold
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.model.structures.toShortForm
import com.cylara.ui.theme.NewsTheme
import kotlinx.coroutines.delay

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
            current = (sliderPosition * duration).toLong(),
            onSeek = { exoPlayer.seekTo(it) },
            onSeekEnd = {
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
