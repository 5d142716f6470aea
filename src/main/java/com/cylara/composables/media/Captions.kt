/*
 * Turns a player's caption cues into on-screen text. The first Captions keeps the current caption
 * string in remembered state and builds a cue listener that rewrites that string. It hands the
 * listener and the enabled flag to the player whenever the video id or the flag changes. It then
 * passes the string to the second Captions, which draws it over a translucent dark box.
 */
package com.cylara.composables.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.text.CueGroup
import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.model.structures.VideoInfo
import com.cylara.video.NBCExoPlayer

@Composable
fun Captions(
    videoInfo: VideoInfo.ShortForm,
    exoPlayer: NBCExoPlayer,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    // This state has no key, so text from the previous video stays until the listener writes
    // again.
    val captionsState = remember { mutableStateOf("") }
    // Keyed on the video id, so a new listener is built per video. Each cue's text becomes one
    // line, and null text becomes an empty line. For example, cues "Hi" and null give "Hi\n",
    // which is not blank.
    val captionsListener = remember(videoInfo.id) {
        { cueGroup: CueGroup ->
            captionsState.value = cueGroup.cues.joinToString(separator = "\n") { cue -> cue.text ?: "" }
        }
    }

    // Runs again only when the video id or enabled changes, so the player is not told again on
    // every recomposition.
    LaunchedEffect(videoInfo.id, enabled) {
        exoPlayer.setCaptionsEnabled(enabled, captionsListener)
    }

    Captions(
        captions = captionsState.value,
        modifier = modifier
    )
}

@Composable
fun Captions(
    captions: String,
    modifier: Modifier = Modifier
) {
    val bottomStart = Alignment.BottomStart
    // Captions box
    if (!captions.isBlank()) {
        // Nothing is drawn for empty or whitespace-only captions.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = modifier.background(colorResource(R.color.black_40))
        ) {
            // The align modifier overrides the Box's TopStart, so text grows upward from the
            // bottom left.
            Text(
                    text = captions,
                    modifier = Modifier
                        .align(bottomStart)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    style = TextStyles.verticalVideoCaptions()
            )
        }
    }

}

@Composable
fun CaptionsPreview() {
    Captions(
        captions = "Captions here, starting from bottom left",
        modifier = Modifier
    )
}
