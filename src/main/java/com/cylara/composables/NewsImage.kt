/*
 * Loads news images through Glide with disk caching. It shows a bundled drawable while loading,
 * and on failure it tries one second URL and then falls back to that drawable. ContentItemImage
 * converts a dp size to pixels, builds a sized and cropped URL with ImageDataModel and picks a
 * fallback drawable that matches the crop. It passes both the built URL and the item's raw URL to
 * NewsImage. ImageWithEyebrow stacks that image with an Eyebrow, and two previews render sample
 * content and the empty-URL path.
 */
package com.cylara.composables

import com.cylara.image.AIMSDataModel
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cylara.R
import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.ImageURL
import com.cylara.model.structures.Video
import com.cylara.model.structures.getImageUrl
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

import java.time.Instant
import java.util.Date

@Composable
fun NewsImage(
    url: String,
    modifier: Modifier = Modifier,
    fallbackUrl: String? = null,
    @DrawableRes fallbackRes: Int = R.drawable.fallback2_1,
    imageOptions: ImageOptions = ImageOptions(),
    testTag: String? = null
) {
    // The test tag is added only when one is given, and it is chained after the caller's modifier
    // so the caller's sizing still applies.
    val testModifier = if (testTag != null) Modifier.testTag(testTag) else Modifier
    // Glide's DiskCacheStrategy.ALL keeps both the source data and the decoded resource on disk,
    // so later loads of the same URL avoid the network. The fallback drawable is drawn with the
    // same modifier, so it fills the same box while the image loads.
    GlideImage(
        imageModel = { url },
        modifier = modifier.then(testModifier),
        requestBuilder = {
            Glide.with(LocalContext.current)
                .asDrawable()
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
        },
        imageOptions = imageOptions,
        previewPlaceholder = fallbackRes,
        loading = {
            FallbackImage(fallbackRes, modifier)
        },
        failure = {
            if (fallbackUrl.isNullOrEmpty()) {
                // With no usable second URL, a failure shows the drawable chosen by the caller.
                FallbackImage(fallbackRes, modifier)
            } else {
                // The retry passes no fallbackUrl, so the recursion stops after one extra attempt
                // and then shows the drawable. The testTag and imageOptions are not forwarded to
                // the retry.
                NewsImage(url = fallbackUrl, modifier = modifier, fallbackRes = fallbackRes)
            }
        }
    )
}

@DrawableRes
fun getFallbackByCloudinaryCrop(crop: CloudinaryCrop?): Int {
    // A null crop, or one not listed here, gets the 2:1 drawable, which is the same as APPS_2X1.
    return when (crop) {
        CloudinaryCrop.APPS_2X3 -> R.drawable.fallback2_3
        CloudinaryCrop.APPS_1X1 -> R.drawable.fallback1_1
        CloudinaryCrop.APPS_9X16 -> R.drawable.fallback9_16
        CloudinaryCrop.APPS_16X9 -> R.drawable.fallback16_9
        CloudinaryCrop.APPS_2X1 -> R.drawable.fallback2_1
        else -> R.drawable.fallback2_1
    }
}

/**
 * Width and height are in pixels, because ContentItemImage converts from dp before calling.
 */
fun getImageDataModelUrl(url: String?, width: Int, height: Int, cloudinaryCrop: CloudinaryCrop): String {
    val model = ImageDataModel(url)
    return model.buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP, cloudinaryCrop)
}

@Composable
fun ImageWithEyebrow(
        item: ContentItem,
        width: Dp,
        height: Dp,
        modifier: Modifier = Modifier,
        cloudinaryCrop: CloudinaryCrop = CloudinaryCrop.APPS_2X1,
        iconOnly: Boolean = false,
        overlayEyebrow: Boolean = true,
        isMediaEyebrow: Boolean = true
) {
    // The Eyebrow is drawn after the image and aligned BottomStart, so it sits over the image's
    // lower-left corner.
    Box(
            contentAlignment = Alignment.BottomStart,
            modifier = modifier,
    ) {
        // use1x1 is true only for a square box. For example, 100.dp by 100.dp passes true, while
        // 200.dp by 100.dp passes false.
        ContentItemImage(
                item,
                height = height,
                width = width,
                cloudinaryCrop = cloudinaryCrop,
                use1x1 = width == height
        )
        Eyebrow(
                item,
                iconOnly = iconOnly,
                overlayImage = overlayEyebrow,
                isMediaEyebrow = isMediaEyebrow
        )
    }
}

@Composable
fun FallbackImage(@DrawableRes fallbackRes: Int, modifier: Modifier = Modifier) {
    // The empty contentDescription gives the fallback drawable no spoken label.
    Image(
            painter = painterResource(id = fallbackRes),
            contentDescription = "",
            modifier = modifier,
    )
}

@Composable
fun ContentItemImage(
        item: ContentItem,
        height: Dp,
        width: Dp,
        cloudinaryCrop: CloudinaryCrop,
        modifier: Modifier = Modifier,
        use1x1: Boolean = true
) {
    // The size is converted from dp to pixels so the built URL requests an image close to the
    // device's rendered size.
    val widthPixels = ComposableUtils.dpToPx(width)
    val heightPixels = ComposableUtils.dpToPx(height)
    val imageUrl = item.getImageUrl(useTease1x1 = use1x1)
    val url = getImageDataModelUrl(imageUrl, widthPixels, heightPixels, cloudinaryCrop)
    val fallbackRes = getFallbackByCloudinaryCrop(cloudinaryCrop)
    // The unsized item URL is the retry if the sized URL fails. The width and height modifier
    // keeps the box fixed during loading and fallback.
    NewsImage(
        url,
        modifier = modifier.width(width).height(height),
        fallbackUrl = imageUrl,
        fallbackRes = fallbackRes
    )
}

@Preview(showBackground = true)
@Composable
fun ContentItemImagePreview() {
    val item = Video().apply {
        id = "rcna90410"
        headline = "A big part of a key swing state has become a vanguard of the progressive movement"
        label = "2024 ELECTION"
        summary =
            "Pittsburgh-area progressives are on a winning streak, boosting their power in the state and offering a blueprint for the movement outside the nation's biggest cities."
        // The timestamp and eyebrow flags, the image URLs and the related content are read-only
        // in the model (filled from JSON), so the sample leaves them unset and shows the fallback.
        isUpdated = false
        duration = "00:11:22"
        published = Date.from(Instant.parse("2023-07-05T09:00:40Z"))
    }
        // A 200 by 100 dp box with APPS_2X1 gives use1x1 false and the fallback2_1 drawable.
        ContentItemImage(item, height = 100.dp, width = 200.dp, cloudinaryCrop = CloudinaryCrop.APPS_2X1)
}

@Preview(showBackground = true)
@Composable
fun NbcImagePreview() {
    val modifier = Modifier
        .width(200.dp)
        .height(100.dp)
    // An empty URL exercises the failure path, and with no fallbackUrl it shows the default
    // fallback2_1 drawable.
    NewsImage(url = "", modifier = modifier)
}
