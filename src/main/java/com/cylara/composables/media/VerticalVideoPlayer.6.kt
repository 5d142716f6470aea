/*
 * Draws a vertical video playback error panel: a centered message and a single reload button that
 * calls back to the caller. It also has helpers for the player container: one walks a Context
 * chain to its Activity, and one turns duration text into whole seconds. Another picks a clip's
 * expected length from an analytics entry, falling back to the video's own duration. The restart
 * check first closes the current analytics session and opens a new continuous one. It then clears
 * the ad flag and returns whether the view state asks to loop.
 */
package com.cylara.composables.media

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics
import com.cylara.analytics.VideoInitiate
import com.cylara.composables.BasicPrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo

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
          label = stringResource(R.string.vertical_video_reload_button),
          labelStyle = TextStyles.primaryButton().copy(fontSize = 20.sp),
          backgroundShape = RoundedCornerShape(0.dp),
          padding = PaddingValues(horizontal = 65.dp, vertical = 12.dp),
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
