/*
 * Draws small label rows for content items: text with an optional tinted icon cell, a play-icon
 * duration strip for video, and an icon, duration and action row for audio. The public Eyebrow
 * picks an EyebrowDataProvider for the item, turns its resource ids into colors and a spoken
 * description, then hands plain values to the private Eyebrow overload, which only does layout.
 * The overlayImage flag switches every eyebrow between two sets of dimension resources, one for
 * labels placed over an image and one for labels without an image. MediaEyebrow and
 * StandaloneMediaEyebrow fix some of those flags, and the previews show each combination.
 */
package com.cylara.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.adapters.component.getFormattedDuration
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.vectors.icons.audioIcon
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.ui.theme.FoundersGroteskCondensed as foundersGroteskCondensed
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.getEyebrowDataProvider
import java.util.Calendar

/**
 * Entry point for content-item eyebrows; it does no layout itself and only gathers styling and
 * text before handing off to the private overload. The same overlayImage value is used both to
 * choose the provider's variant and to choose the dimension set, so the two always agree.
 */
@Composable
fun Eyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier,
    iconOnly: Boolean = false,
    overlayImage: Boolean = true,
    isMediaEyebrow: Boolean = true,
) {
    // The media path asks getEyebrowDataProvider for a provider and passes the inverse of
    // overlayImage. The other path builds one straight from the item with
    // EyebrowDataProvider.Builder. The result is typed nullable, so the null case below must be
    // handled.
    val provider: EyebrowDataProvider? = if (isMediaEyebrow == true) {
        item.getEyebrowDataProvider(!overlayImage)
    } else {
        EyebrowDataProvider.Builder(item).build()
    }

    // The caller's modifier is still applied to the empty row, so padding or weights the parent
    // set keep their place in the layout while nothing is visible.
    provider ?: run {
        // No eyebrow data: emit an empty zero-height row
        Row(
            modifier = modifier
                .height(0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {}
        // Returning here skips every resource lookup below, because they all read from the
        // provider.
        return
    }

    val textStyle = provider.textStyle
    // The provider's prefix is already a string (empty when it has none), so an empty prefix
    // makes the final description start with a single space.
    val description = provider.contentDescription
    // The same string is shown as text and passed to DateUtils.getDurationDescription for the
    // spoken label, so what is heard follows what is drawn.
    val eyebrowText = provider.eyebrowText
    // Named arguments, including eyebrowText, make this call resolve to the private layout
    // overload rather than recursing. Each color falls back to a fixed resource when the provider
    // leaves it null: eyebrow_text_fg for text, eyebrow_icon_bg for the icon cell, and primary_bg
    // for the row background.
    Eyebrow(
        eyebrowText = eyebrowText,
        overlayImage = overlayImage,
        iconOnly = iconOnly,
        textColor = colorResource(textStyle.color ?: R.color.eyebrow_text_fg),
        icon = provider.iconResource,
        iconColor = colorResource(provider.iconColorResource ?: R.color.eyebrow_icon_bg),
        backgroundColor = colorResource(textStyle.backgroundColor ?: R.color.primary_bg),
        modifier = modifier.clearAndSetSemantics {
            // clearAndSetSemantics drops the semantics of the inner Text and Image, so screen
            // readers announce only this one string. For example, prefix "Video" and eyebrow
            // "12:21" become "Video " followed by getDurationDescription("12:21").
            contentDescription = description + " " + DateUtils.getDurationDescription(eyebrowText)
        }
    )
}

/**
 * Draws a full-width strip that fades from transparent to black, with a white play icon and white
 * duration text pinned to its bottom-left corner. It is meant to lie over the bottom of a
 * thumbnail.
 */
@Composable
fun VideoDurationLabel(
    duration: String?,
    modifier: Modifier = Modifier
) {
    // The duration is formatted once and reused for both the visible text and the spoken
    // description, so the two cannot drift apart.
    val durationText = getFormattedDuration(duration)
    // The string resource is read here, in composable scope, because the semantics lambda below is
    // not composable and cannot call stringResource.
    val videoAccessibilityPrefix = stringResource(R.string.accessibility_label_video)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
            )
            .clearAndSetSemantics {
                // Clearing the child semantics keeps the play icon and the raw duration text from
                // being announced separately from this combined label.
                contentDescription = videoAccessibilityPrefix + " " +
                        DateUtils.getDurationDescription(durationText)
            }
    ) {
        // BottomStart alignment keeps the icon and text at the dark end of the gradient even when
        // the caller makes the Box taller than the row.
        Row(
            modifier = Modifier
                .padding(top = 5.dp)
                .align(Alignment.BottomStart),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The play icon has no content description of its own because the parent's semantics
            // already speak for it.
            Image(
                painter = painterResource(id = R.drawable.video_thumb_play),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(Color.White)
            )
            Text(
                text = durationText,
                style = TextStyles.eyebrowtText()
                    .copy(
                        color = Color.White
                    )
            )
        }
    }
}

/**
 * Pure layout: it receives resolved colors and text and makes no data decisions. Its defaults for
 * iconColor and backgroundColor only apply to callers that omit them; the public Eyebrow always
 * passes both.
 */
@Composable
private fun Eyebrow(
    modifier: Modifier,
    eyebrowText: String,
    overlayImage: Boolean = true,
    iconOnly: Boolean,
    textColor: Color,
    @DrawableRes icon: Int?,
    iconColor: Color = colorResource(R.color.not_highlighted),
    backgroundColor: Color = Color.White
) {
    // With an overlay image the icon cell is square, its width equal to eyebrow_height. Without an
    // image, both height and width come from their own no-image resources.
    var eyebrowHeight = dimensionResource(R.dimen.eyebrow_height)
    var eyebrowWidth = eyebrowHeight
    if (!overlayImage) {
        eyebrowHeight = dimensionResource(R.dimen.eyebrow_no_image_height)
        eyebrowWidth = dimensionResource(R.dimen.eyebrow_no_image_image_width)
    }

    // The row's height is fixed, so both the text and the icon cell are centred within that exact
    // height.
    Row(
        modifier = modifier
            .background(backgroundColor)
            .height(eyebrowHeight),
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Text padding follows the same overlay switch: dimension resources when there is no
        // image, and a fixed 20.dp horizontal padding when there is.
        val eyebrowTextModifier =
            if (!overlayImage) {
                Modifier.padding(
                    horizontal = dimensionResource(id = R.dimen.eyebrow_no_image_text_padding_horizontal),
                    vertical = dimensionResource(id = R.dimen.eyebrow_no_image_text_padding_vertical)
                )
            } else {
                Modifier
                    .padding(horizontal = 20.dp)
            }

        // Text is drawn only when it is non-empty and iconOnly is false. With iconOnly set and no
        // icon, the result is a bare background bar of the eyebrow height.
        if (eyebrowText.isNotEmpty() && !iconOnly) {
            Text(
                text = eyebrowText,
                modifier = eyebrowTextModifier,
                style = TextStyles
                    .eyebrowtText()
                    .copy(
                        color = textColor
                    )
            )
        }

        // The icon cell has exactly the row's height, so its iconColor background fills the row
        // from top to bottom. The drawable inside is always tinted white, whatever iconColor is.
        icon?.let {
            Box(
                modifier = Modifier
                    .size(
                        width = eyebrowWidth,
                        height = eyebrowHeight
                    )
                    .background(iconColor)
            ) {
                Image(
                    painter = painterResource(id = it),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillWidth,
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }
}

/**
 * Audio counterpart of Eyebrow, drawn from explicit values instead of a ContentItem. It always
 * shows the audio icon, shows the duration when one is given and iconOnly is false, and adds a
 * divider and action text when actionText is present.
 */
@Composable
fun AudioEyebrow(
    durationInSeconds: Long? = 0L,
    actionText: String? = null,
    modifier: Modifier = Modifier,
    textColor: Color,
    iconOnly: Boolean = false,
    overlayImage: Boolean = true,
    backgroundColor: Color = Color.Gray
) {
    // Only the height switches on overlayImage here; there is no separate icon cell, so no width
    // is chosen.
    var eyebrowHeight = dimensionResource(R.dimen.eyebrow_height)
    if (!overlayImage) {
        eyebrowHeight = dimensionResource(R.dimen.eyebrow_no_image_height)
    }
    // The padding value is used twice: as horizontal padding on the inner row and as the gap after
    // the icon. With actionText the gap is 12.dp on each use, otherwise 6.dp.
    val padding = if (actionText != null) 12.dp else 6.dp

    Row(
        modifier = modifier
            .background(backgroundColor)
            .height(eyebrowHeight),
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The inner row repeats the outer height and background so that its padded area is painted
        // in the same color as the outer row.
        Row(
            modifier = Modifier
                .height(eyebrowHeight)
                .background(backgroundColor)
                .padding(horizontal = padding),
        ) {
            // The icon takes textColor as its tint, so it always matches the text and divider
            // colors.
            Icon(
                imageVector = audioIcon,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = padding),
                tint = textColor
            )
            // A null durationInSeconds hides the duration completely. The default of 0L is not
            // null, so the duration is shown and 0 is formatted.
            durationInSeconds?.let {
                if (!iconOnly) {
                    // The Long is narrowed to Int before DateUtils.convertSecondsToHHMMSS formats
                    // it.
                    val convertedDuration = DateUtils.convertSecondsToHHMMSS(it.toInt())
                    Text(
                        text = convertedDuration,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        style = TextStyles.eyebrowtText().copy(
                            color = textColor,
                            fontWeight = FontWeight.Medium,
                            fontFamily = foundersGroteskCondensed
                        )
                    )
                }
            }
            // The divider and action text appear only together, and after the duration, so with
            // iconOnly set the icon sits directly before the divider.
            actionText?.let {
                VerticalDivider(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 6.dp, vertical = 12.dp)
                        .height(eyebrowHeight),
                    thickness = 1.dp,
                    color = textColor
                )
                Text(
                    text = it,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyles.eyebrowtText().copy(
                        color = textColor,
                        fontWeight = FontWeight.Medium,
                        fontFamily = foundersGroteskCondensed
                    )
                )
            }
        }
    }
}

@PreviewLightDark
@Composable
fun AudioEyebrowViewPreview() {
    // The seconds value is worked out from the display string: 3600 + 23 * 60 + 45 = 5025 seconds,
    // matching "01:23:45". Only durationInSeconds is read below.
    val duration = PodcastEpisode(duration = "01:23:45", durationInSeconds = (3600 + 23 * 60 + 45L))
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "no duration, iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = false,
            overlayImage = true
        )
        Text(
            text = "iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = false,
            overlayImage = true
        )
        Text(
            text = "iconOnly = false, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = false,
            overlayImage = false
        )
        Text(
            text = "iconOnly = true, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = true,
            overlayImage = true
        )
        Text(
            text = "iconOnly = true, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = true,
            overlayImage = false
        )
        Text(
            text = "iconOnly = false, overlayImage = true, custom colors",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        // The last two cases override the default Color.Gray background with the not_highlighted
        // color resource, and the final one also adds actionText to show the divider.
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = false,
            overlayImage = true,
            backgroundColor = colorResource(R.color.not_highlighted)
        )
        Text(
            text = "iconOnly = false, overlayImage = true, custom colors, actionText",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        AudioEyebrow(
            modifier = Modifier.padding(horizontal = 4.dp),
            durationInSeconds = duration.durationInSeconds,
            textColor = Color.White,
            iconOnly = false,
            overlayImage = true,
            backgroundColor = colorResource(R.color.not_highlighted),
            actionText = "Listen Now"
        )
    }
}

@PreviewLightDark
@Composable
fun SlideshowEyebrowViewPreview() {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start) {
        // The array is filled in steps. Only slide1 is placed before the first Eyebrow, and the
        // array is not attached to the slideshow until both slots are filled. So the first eyebrow
        // renders a slideshow with no images set, and every later one sees two.
        val images = arrayOfNulls<Slideshow.SlideshowImage?>(2)
        val slide1 = Slideshow.SlideshowImage().apply {
            headline = "1"
        }
        val slide2 = Slideshow.SlideshowImage().apply {
            headline = "2"
        }
        val slideshow = Slideshow().apply {
            headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
            // Each model gets a publish time and an updated flag, which the eyebrow providers can
            // read when they build their text.
            isUpdated = false
            published = Calendar.getInstance().time
        }
        images[0] = slide1
        Text(
            text = "no photos, iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(slideshow, iconOnly = false, overlayImage = true)
        Text(
            text = "iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        images[1] = slide2
        // Every eyebrow after this point shares the same slideshow instance, so each reads the
        // two-image state.
        slideshow.images = images.requireNoNulls()
        Eyebrow(slideshow, iconOnly = false, overlayImage = true)
        Text(
            text = "iconOnly = false, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(slideshow, iconOnly = false, overlayImage = false)
        Text(
            text = "iconOnly = true, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(slideshow, iconOnly = true, overlayImage = true)

        Text(
            text = "iconOnly = true, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(slideshow, iconOnly = true, overlayImage = false)
    }
}

@PreviewLightDark
@Composable
fun StoryEyebrowViewPreview() {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start) {
        // The story has a label and takes the non-media Builder path for the first three cases,
        // which shows how that path differs from the media provider.
        val story = Story().apply {
            headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
            label = "Hello"
            isUpdated = false
            published = Calendar.getInstance().time
        }

        Text(
            text = "iconOnly = true, overlayImage = false, isMediaEyebrow = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(story, iconOnly = true, overlayImage = false, isMediaEyebrow = false)
        Text(
            text = "iconOnly = false, overlayImage = false, isMediaEyebrow = false",
            modifier = Modifier.padding(horizontal = 4.dp),
        )
        Eyebrow(story, iconOnly = false, overlayImage = false, isMediaEyebrow = false)
        Text(
            text = "iconOnly = false, overlayImage = true, isMediaEyebrow = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(story, iconOnly = false, overlayImage = true, isMediaEyebrow = false)
        Text(
            text = "iconOnly = false, overlayImage = true, isMediaEyebrow = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(story, iconOnly = false, overlayImage = false, isMediaEyebrow = true)
    }
}

@PreviewLightDark
@Composable
fun VideoEyebrowViewPreview() {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // One Video instance is changed between calls. Each Eyebrow reads the duration set just
        // before it: none at first, then "live", then "12:21:32".
        val video = Video().apply {
            headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
            isUpdated = false
            published = Calendar.getInstance().time
        }
        Text(
            text = "no duration, iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        Eyebrow(video, iconOnly = false, overlayImage = true)
        Text(
            text = "live, iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        video.duration = "live"
        Eyebrow(video, iconOnly = false, overlayImage = true)
        Text(
            text = "iconOnly = false, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        video.duration = "12:21:32"
        Eyebrow(video, iconOnly = false, overlayImage = true)
        Text(
            text = "iconOnly = false, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        // The same duration is set again before each case, so every section still reads correctly
        // if an earlier one is removed.
        video.duration = "12:21:32"
        Eyebrow(video, iconOnly = false, overlayImage = false)
        Text(
            text = "iconOnly = true, overlayImage = true",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        video.duration = "12:21:32"
        Eyebrow(video, iconOnly = true, overlayImage = true)
        Text(
            text = "iconOnly = true, overlayImage = false",
            modifier = Modifier.padding(horizontal = 4.dp)
        )
        video.duration = "12:21:32"
        Eyebrow(video, iconOnly = true, overlayImage = false)
    }
}
/**
 * Always uses the media provider and the no-image dimensions, with text shown, for media labels
 * that sit outside an image.
 */
@Composable
fun StandaloneMediaEyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier
) {
    Eyebrow(
        item = item,
        modifier = modifier,
        iconOnly = false,
        overlayImage = false,
        isMediaEyebrow = true
    )
}

/**
 * Keeps iconOnly and overlayImage open to the caller but always chooses the media provider path.
 */
@Composable
fun MediaEyebrow(
    item: ContentItem,
    modifier: Modifier = Modifier,
    iconOnly: Boolean = false,
    overlayImage: Boolean = true
) {
    Eyebrow(
        item = item,
        modifier = modifier,
        iconOnly = iconOnly,
        overlayImage = overlayImage,
        isMediaEyebrow = true
    )
}

@PreviewLightDark
@Composable
fun VerticalVideoDurationLabelPreview() {
    val video = Video().apply {
        headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
        isUpdated = false
        published = Calendar.getInstance().time
        duration = "1:32"
    }
    // The short "1:32" duration goes through getFormattedDuration inside VideoDurationLabel, the
    // same path real callers use.
    VideoDurationLabel(video.duration, modifier = Modifier)
}
