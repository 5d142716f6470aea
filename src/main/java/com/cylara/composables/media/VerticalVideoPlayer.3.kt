/*
 * Builds the pieces of a vertical short-form video player for Compose: an ExoPlayer wrapped in
 * NBCExoPlayer, a PlayerView inflated from a layout binding, and an overlay column of playback
 * controls. The player and view are each held by remember with a caller-supplied key, so both are
 * rebuilt only when that key changes. The controls keep no playback state of their own: they show
 * the flags they receive and report taps through callbacks. A preview-only variant shows the
 * form's preview in place of a player.
 */
package com.cylara.composables.media

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player.REPEAT_MODE_OFF
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.cylara.composables.accessibility.TalkBackStateListener
import com.cylara.databinding.VerticalVideoPlayerBinding
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer
import com.cylara.video.NBCPlayerView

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
    return remember(key) {
        val exoPlayer = ExoPlayer.Builder(context).build()
        // With repeat off, playback stops at the end of the item rather than looping.
        exoPlayer.repeatMode = REPEAT_MODE_OFF
        NBCExoPlayer(exoPlayer)
    }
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
            setShutterBackgroundColor(Color.TRANSPARENT)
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
