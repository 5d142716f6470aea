/*
 * Draws the round, translucent control buttons for a vertical video player, plus a preview screen
 * that arranges them. Every button goes through VerticalPlayerButton, which sets the size, shape,
 * background and ripple look, and then hands drawing and clicks to IconButtonWithText. The toggle
 * buttons hold no state of their own. Each one takes the current value from its caller, picks an
 * icon and a spoken label from it, and reports the flipped value back through its callback, so the
 * caller must store the value and pass it in again.
 */
package com.cylara.composables.media

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.TextStyles

/**
 * Sample layout with a close button in the top end corner and a column of controls in the bottom
 * end corner, fed by local toggle state.
 */
@Composable
fun VerticalPlayerButtonPreview() {
    // These values are remembered so the toggles keep their state across recompositions; each
    // toggle callback writes the new value back here.
    var isPlaying by remember { mutableStateOf(true) }
    var isMuted by remember { mutableStateOf(true) }
    var canDisplayCC by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface)
            .padding(bottom = 10.dp)
    ) {
        VerticalPlayerButton(
            icon = painterResource(R.drawable.ic_vertical_video_close),
            contentDescription = "Close",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(10.dp),
            onClick = {},
        )
        // The outer column pins the control stack to the bottom end corner of the Box.
        Column(modifier = Modifier.align(Alignment.BottomEnd)) {
            // With spacedBy and Alignment.Bottom the children sit 16dp apart and are packed
            // against the bottom edge.
            Column(
                modifier = Modifier
                    .padding(
                        end = 16.dp,
                        top = 12.dp
                    )
                    .align(Alignment.End),
                verticalArrangement = Arrangement.spacedBy(
                    space = 16.dp, alignment = Alignment.Bottom
                ),
                horizontalAlignment = Alignment.End
            ) {
                PlayPauseButton(isPlaying = isPlaying, onPlayPauseToggle = { isPlaying = it })
                VolumeButton(
                    isMuted = isMuted,
                    onToggleVolume = { isMuted = it },
                )
                // Passing enabled = false draws this button at half alpha and makes it ignore
                // clicks.
                PlayPreviousButton(
                    enabled = false, onClick = {
                    })
                PlayNextButton(
                    enabled = true, onClick = {
                    })
                VerticalPlayerButton(
                    icon = painterResource(R.drawable.ic_vertical_video_share),
                    onClick = {},
                )
                // Here enabled means captions are on, not that the button can be pressed.
                CaptionsToggle(
                    enabled = canDisplayCC,
                    onCaptionsToggled = {
                        canDisplayCC = it
                    })
                // Giving a text label switches the button to the wider 132dp by 50dp pill size
                // with horizontal padding.
                VerticalPlayerButton(
                    icon = painterResource(R.drawable.ic_vertical_video_read_article),
                    text = "Read Article",
                    onClick = {},
                )
            }
        }
    }
}

/**
 * Controlled toggle: enabled picks the on or off icon, and a tap reports the opposite of the
 * current value.
 */
@Composable
fun CaptionsToggle(enabled: Boolean, onCaptionsToggled: (Boolean) -> Unit) {
    val icon = if (enabled) {
        painterResource(R.drawable.ic_vertical_video_cc_on)
    } else {
        painterResource(R.drawable.ic_vertical_video_cc_off)
    }
    // The label states the current caption state, while the play and volume buttons name the
    // action a tap will take.
    val description = if (enabled) "Closed captioning on" else "Closed captioning off"

    VerticalPlayerButton(icon = icon, contentDescription = description, onClick = {
        onCaptionsToggled(!enabled)
    })
}

@Composable
fun IconButtonWithText(
    icon: Painter,
    text: String? = null,
    enabled: Boolean = true,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    tint: Color = Color.Unspecified,
    onClick: () -> Unit
) {
    // The alpha animates between 1 and 0.5 when enabled changes, so disabling fades the button
    // instead of dimming it at once.
    val contentAlpha by animateFloatAsState(
        targetValue = if (enabled) 1f else 0.5f,
        label = "IconButtonWithText_enabled",
    )
    // The source is remembered so press state survives recomposition while the ripple shows it.
    val interactionSource = remember { MutableInteractionSource() }
    // Modifiers run in order. The alpha dims both the content and the ripple, the click area
    // covers the whole Box, and the semantics node merges everything into one accessible button.
    Box(
        modifier = modifier
            .alpha(contentAlpha)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true, color = Color.White),
                enabled = enabled,
                role = if (enabled) Role.Button else null,
                onClick = onClick,
            )
            .semantics(mergeDescendants = true) {
                // The Button role is set even when the button is disabled, so accessibility
                // services still call it a button and read it as disabled.
                role = Role.Button
                // A null description becomes an empty string.
                this.contentDescription = contentDescription ?: ""
                if (!enabled) {
                    disabled()
                }
            },
    ) {
        // Clearing the Row's semantics keeps the Text and Icon from adding their own labels, so
        // the Box node is the only thing accessibility services read.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(contentPadding)
                .clearAndSetSemantics {},
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is drawn to the left of the icon, with 6dp of space, only when text is
            // given.
            if (text != null) {
                Text(
                    modifier = Modifier.padding(end = 6.dp),
                    text = text,
                    style = TextStyles.verticalVideoButtonLabel()
                )
            }
            // With tint Color.Unspecified the painter is drawn in its own colors, with no tint
            // applied.
            Icon(painter = icon, contentDescription = contentDescription ?: "", tint = tint)
        }
    }
}

/**
 * Shows pause while playing and play while paused; a tap reports the opposite of isPlaying.
 */
@Composable
fun PlayPauseButton(isPlaying: Boolean, onPlayPauseToggle: (Boolean) -> Unit) {
    val icon = if (isPlaying) {
        painterResource(R.drawable.ic_vertical_video_pause)
    } else {
        painterResource(R.drawable.ic_vertical_video_play)
    }

    // The label names the action a tap will take, so "Pause" is used while playing.
    val description = if (isPlaying) {
        "Pause"
    } else {
        "Play"
    }

    VerticalPlayerButton(icon = icon, contentDescription = description, onClick = {
        onPlayPauseToggle(!isPlaying)
    })
}

/**
 * Same pattern as PlayPauseButton: when isMuted is true the label is "Unmute", and a tap reports
 * false.
 */
@Composable
fun VolumeButton(isMuted: Boolean, onToggleVolume: (Boolean) -> Unit) {

    val icon = if (isMuted) {
        painterResource(R.drawable.ic_vertical_video_muted)
    } else {
        painterResource(R.drawable.ic_vertical_video_unmuted)
    }

    val description = if (isMuted) {
        "Unmute"
    } else {
        "Mute"
    }

    VerticalPlayerButton(icon = icon, contentDescription = description, onClick = {
        onToggleVolume(!isMuted)
    })
}

/**
 * Adds the shared player look (a minimum size, a rounded dark background and a soft white ripple)
 * before handing off to IconButtonWithText.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerticalPlayerButton(
    icon: Painter,
    text: String? = null,
    enabled: Boolean = true,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    iconColor: Color = Color.White,
    bgColor: Color = Color(0xCC000000),
    onClick: () -> Unit
) {
    // These are minimum sizes, so a long label can still make the pill wider than 132dp.
    val size = if (text == null) {
        DpSize(50.dp, 50.dp)
    } else {
        DpSize(132.dp, 50.dp)
    }
    val padding = if (text == null) {
        PaddingValues(0.dp)
    } else {
        PaddingValues(horizontal = 18.dp)
    }
    // RoundedCornerShape caps each corner at half the shorter side, so on a 50dp height the 40dp
    // radius becomes 25dp. That makes a circle at 50 by 50 and fully rounded ends on the 132dp
    // pill.
    val iconShape = RoundedCornerShape(40.dp)
    // All four interaction states use the same 0.2 alpha, so pressing, focusing, dragging and
    // hovering look alike.
    val rippleAlpha = RippleAlpha(
        pressedAlpha = .2f,
        focusedAlpha = .2f,
        draggedAlpha = .2f,
        hoveredAlpha = .2f,
    )

    // The icon color reaches the Icon through LocalContentColor
    CompositionLocalProvider(
        LocalContentColor provides iconColor,
        LocalRippleConfiguration provides RippleConfiguration(rippleAlpha = rippleAlpha),
        ) {
        // Because clip comes before the modifiers that IconButtonWithText adds, the ripple stays
        // inside the rounded shape; the background is drawn with that same shape.
        IconButtonWithText(
            icon = icon,
            text = text,
            enabled = enabled,
            contentDescription = contentDescription,
            modifier = modifier
                .sizeIn(minWidth = size.width, minHeight = size.height)
                .background(bgColor, iconShape)
                .clip(iconShape),
            contentPadding = padding,
            tint = LocalContentColor.current,
            onClick = onClick
        )
    }
}

/**
 * Skip-back button with a fixed label; the caller decides whether it is enabled and what a tap
 * does.
 */
@Composable
fun PlayPreviousButton(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    VerticalPlayerButton(
        icon = painterResource(R.drawable.ic_vertical_video_skip_prev),
        enabled = enabled,
        contentDescription = "Previous video",
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * Skip-forward button that matches PlayPreviousButton, with its own icon and label.
 */
@Composable
fun PlayNextButton(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    VerticalPlayerButton(
        icon = painterResource(R.drawable.ic_vertical_video_skip_next),
        enabled = enabled,
        contentDescription = "Next video",
        modifier = modifier,
        onClick = onClick,
    )
}
