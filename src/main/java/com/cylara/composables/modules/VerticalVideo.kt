/*
 * Draws a vertical video module: a branded header, an optional eyebrow and headline, and a
 * horizontally scrolling row of 9:16 video tiles. VerticalVideoModuleItem drops null videos, draws
 * nothing if none remain, builds one accessibility description for the whole module and hands the
 * module to Playlist. Playlist sends clicks to the app event bus: the text block posts the module
 * url, and each tile posts the full video list with the tapped index and the loop flag. Tile width
 * depends on the layout and the video count, and tile height always follows from the width at
 * 9:16. The preview functions build sample modules in code.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ContentItemImage
import com.cylara.composables.HeaderType
import com.cylara.composables.TextStyles
import com.cylara.composables.VerticalVideoTestTags
import com.cylara.composables.VideoDurationLabel
import com.cylara.composables.listOfVideosContentDescription
import com.cylara.image.CloudinaryDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video

import java.util.Calendar

/**
 * Always asks for the 9:16 crop, so playlist tiles never depend on the crop default of
 * VerticalVideoImage.
 */
@Composable
private fun VerticalVideoTease(width: Dp, height: Dp, video: Video, modifier: Modifier = Modifier) {
    VerticalVideoImage(
        item = video,
        width = width,
        height = height,
        modifier = modifier,
        cloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_9X16
    )
}

@Composable
fun VerticalVideoImage(
    item: ContentItem,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    cloudinaryCrop: CloudinaryDataModel.CloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_9X16
) {
    Box(
        modifier = modifier.testTag("vertical-video-image"),
        contentAlignment = Alignment.TopStart
    ) {
        // dynamicTargetSize is true only when the requested size is square, so for 9:16 tiles it
        // is false.
        ContentItemImage(
            item = item,
            height = height,
            width = width,
            cloudinaryCrop = cloudinaryCrop,
            use1x1 = width == height
        )

        // Only Video items carry a duration, so other ContentItems show just the image. Box stacks
        // its children, so the label is drawn over the image's bottom-left corner.
        if (item is Video) {
            VideoDurationLabel(
                duration = item.duration,
                modifier = Modifier.align(Alignment.BottomStart)
            )
        }
    }
}

@Composable
fun VerticalVideoPlaylistItem(video: Video, width: Dp, height: Dp, showContentHeadline: Boolean, modifier: Modifier = Modifier) {
    val headline = video.headline
    // When the headline is not drawn, it still reaches accessibility through the tile's
    // contentDescription. When it is drawn, VerticalVideoText sets its own description, so setting
    // it here as well would read it twice. A null or blank headline gets neither.
    val hiddenTextDescription = if (!showContentHeadline && !headline.isNullOrBlank()) {
        Modifier.semantics { contentDescription = headline }
    } else {
        Modifier
    }
    // Fixing the width makes the headline wrap at the tile's edge instead of widening the row
    // item. focusable makes each tile a focus target.
    val rootModifier = modifier
        .width(width)
        .focusable()
        .then(hiddenTextDescription)

    Column(
        modifier = rootModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VerticalVideoTease(width = width, height = height, video = video)

        if (showContentHeadline && !headline.isNullOrBlank()) {
            VerticalVideoText(
                text = headline,
                style = TextStyles.verticalVideoHeadline(),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

@Composable
fun VerticalVideoModuleItem(module: VerticalVideoModule, showHeaderDecoration: Boolean = true) {
    // A null list and null entries both reduce to an empty list here.
    val videos = module.videos?.filterNotNull().orEmpty()
    // Without videos even the header is skipped; this return also guarantees that videos[0] below
    // exists.
    if (videos.isEmpty()) {
        return
    }

    val moduleDescription = listOfVideosContentDescription(
        numberOfVideos = videos.size,
        sectionTitle = module.header
    )

    // mergeDescendants folds the children into this node, so screen readers announce
    // moduleDescription once and treat the module as a heading.
    Column(
        modifier = Modifier
            .testTag("vertical-video-module")
            .semantics(mergeDescendants = true) {
                contentDescription = moduleDescription
                heading()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clearAndSetSemantics with an empty block removes the header's own semantics, because
        // module.header is already part of moduleDescription.
        BrandingHeader(
            header = module.header,
            branding = module.brandingData,
            type = HeaderType.PRIMARY,
            modifier = Modifier
                .clearAndSetSemantics { }
                .padding(start = dimensionResource(id = R.dimen.gutter), end = dimensionResource(id = R.dimen.gutter)),
            showDecoration = showHeaderDecoration
        )

        Playlist(module = module)
    }
}

@Composable
fun VerticalVideoModuleItemPreview() {
    // Sample module with a single video, used to render the full module with header, text and one
    // tile.
    val module = VerticalVideoModule().apply {
        header = "One video"
        headline = "Lorem ipsum dolor sit amet, consectetur adipiscing elit"
        eyebrow = "Lorem Ipsum"
    }
    val video = Video().apply {
        headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
        isUpdated = false
        published = Calendar.getInstance().time
        duration = "1:23"
    }
    module.videos = listOf(video)
    VerticalVideoModuleItem(module = module)
}

@Composable
fun VerticalVideoItemPreview() {
    Box(
        modifier = Modifier.padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        val video = Video().apply {
            headline = "Two Americans among six possibly poisoned by cyanide in Thai Hotel"
            isUpdated = false
            published = Calendar.getInstance().time
            duration = "1:32"
        }
        // 147 by 261 dp is close to 9:16, since 147 × 16 / 9 ≈ 261.3.
        VerticalVideoPlaylistItem(video = video, width = 147.dp, height = 261.dp, showContentHeadline = true)
    }
}

/**
 * Sets contentDescription to the visible text, so the text is announced even where a parent merges
 * semantics.
 */
@Composable
private fun VerticalVideoText(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.semantics {
            contentDescription = text
        },
        style = style
    )
}

@Composable
fun Playlist(module: VerticalVideoModule) {
    val videos = module.videos?.filterNotNull().orEmpty()
    // Posts LoadItemByUrl only for a non-null, non-empty url, and in any other case the click does
    // nothing. The trailing Unit gives the lambda the type () -> Unit.
    val onHeadlineClick = {
        module.url
            ?.takeIf { it.isNotEmpty() }
            ?.let { url -> AppModule.eventBus.post(MainActivity.LoadItemByUrl(url)) }
        Unit
    }
    // A null loopCurrentVideo counts as false.
    val shouldLoop = module.loopCurrentVideo == true
    // indexOf matches by equality and returns the first match, so equal duplicate videos all
    // report the first one's position.
    val onItemClick = { video: ContentItem ->
        AppModule.eventBus.post(MainActivity.RouteVerticalVideoPlaylistEvent(videos, videos.indexOf(video), shouldLoop))
        Unit
    }

    val gutter = dimensionResource(id = R.dimen.gutter)
    // clickable sits after padding, so the tappable area is the padded column holding the eyebrow
    // and headline, not the tile row.
    val headerRootModifier = Modifier
        .testTag("vertical-video-playlist")
        .fillMaxWidth()
        .padding(horizontal = gutter)
        .clickable(onClick = onHeadlineClick)

    Column(
        modifier = headerRootModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        module.eyebrow?.let { eyebrow ->
            VerticalVideoText(
                text = eyebrow,
                style = TextStyles.verticalVideoLabel(),
                modifier = Modifier.testTag("vertical-video-eyebrow")
            )
        }

        module.headline?.let { headline ->
            VerticalVideoText(
                text = headline,
                style = TextStyles.verticalVideoModuleHeadline(),
                modifier = Modifier.testTag("vertical-video-headline")
            )
        }
    }

    // onItemClick is rebuilt on every composition with the current videos. Tiles read
    // latestOnItemClick.value at click time, so a click always posts the newest list and loop
    // flag.
    val latestOnItemClick = rememberUpdatedState(onItemClick)
    val isLargeLayout = booleanResource(R.bool.isLargeLayout)
    // A null showContentHeadline counts as false, so tiles then hide headlines and expose them
    // only to accessibility.
    val showContentHeadline = module.showContentHeadline == true

    BoxWithConstraints {
        val availableWidth = maxWidth
        // On small layouts with one or two videos, two tiles fill the width between the gutters.
        // Example: maxWidth 360dp, gutter 16dp and spacing 8dp give (360 − 32 − 8) / 2 = 160dp
        // wide and 160 × 16 / 9 ≈ 284.4dp high. Large layouts, or three or more videos, use the
        // fixed tile width and scroll.
        val itemWidth = if (!isLargeLayout && (videos.size <= 2)) {
            (availableWidth - gutter * 2 - dimensionResource(id = R.dimen.tile_vertical_video_item_spacing)) / 2
        } else {
            dimensionResource(id = R.dimen.tile_vertical_video_width)
        }
        // Items keep a 9:16 aspect ratio
        val itemHeight = (itemWidth / (9f / 16f))

        LazyRow(
            modifier = Modifier.padding(top = 10.dp),
            contentPadding = PaddingValues(horizontal = gutter),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.tile_vertical_video_item_spacing))
        ) {
            // Adding the index keeps keys unique even when videos share an id, so id "abc" at
            // index 2 gives "abc-2". A video with a null id falls back to "item-2".
            itemsIndexed(
                items = videos,
                key = { index, item ->
                    item.id?.let { "$it-$index" } ?: "item-$index"
                }
            ) { index, video ->
                VerticalVideoPlaylistItem(
                    video = video,
                    width = itemWidth,
                    height = itemHeight,
                    showContentHeadline = showContentHeadline,
                    modifier = Modifier
                        .testTag(VerticalVideoTestTags.verticalVideoPlaylistItem(index))
                        .clickable(onClick = { latestOnItemClick.value(video) })
                )
            }
        }
    }
}
