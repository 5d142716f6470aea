/*
 * Renders a section header as either a branding logo image or a text title, optionally topped by a
 * decoration bar. BrandingHeader is the entry point: it picks a logo URL from BrandingData by
 * theme, builds one accessibility description, and hands off to BrandingHeaderWithLogo when a URL
 * exists, to BrandingHeaderWithText when only header text exists, or draws nothing. Both variants
 * read padding, logo height and text size resources from HeaderType.params and share
 * HeaderDecoration, which draws nothing in dark theme. The text previews stack the composable over
 * the matching inflated view-binding header for visual comparison.
 */
package com.cylara.composables

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.cylara.R
import com.cylara.databinding.ModuleHeaderBinding
import com.cylara.databinding.ModuleHeaderSecondaryBinding
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.BrandingData
import com.cylara.views.BrandingClickListener
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Box stacks its children in the same spot, so the view-binding header, at half alpha with magenta
 * text and line, sits over the composable header and any difference in position or wrapping shows.
 */
@Preview
@Composable
fun BrandingHeaderPrimaryTextPreview() {
    Box(
        modifier = Modifier
            .padding(top = 48.dp)
            .padding(16.dp)
    ) {
        BrandingHeaderWithText(header = "Politics And a Really long title that can overflow if needed",
            pageAccentColor = colorResource(id = R.color.header_decoration_primary),
            showDecoration = true,
            showBlinkingDot = false,
            type = HeaderType.PRIMARY,
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.gutter))
        )
        // factory inflates the layout once; update runs again on recomposition, binding to the
        // inflated root to hide the logo, show the text and recolour it.
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0.5F),
            factory = { context ->
                ModuleHeaderBinding.inflate(LayoutInflater.from(context)).root
            },
            update = { view ->
                val header = ModuleHeaderBinding.bind(view)
                header.logo.visibility = View.GONE
                header.itemviewText.visibility = View.VISIBLE
                header.itemviewText.text =
                    "Politics And a Really long title that can overflow if needed"
                header.itemviewText.setTextColor(Color.Magenta.toArgb())
                header.decoration.primaryLine.background = ColorDrawable(Color.Magenta.toArgb())
            }
        )
    }
}

/**
 * Same overlay as the primary preview but with the secondary binding; update leaves any decoration
 * line in that layout untouched.
 */
@Preview
@Composable
fun BrandingHeaderSecondaryTextPreview() {
    Box(
        modifier = Modifier
            .padding(top = 48.dp)
            .padding(16.dp)
    ) {
        BrandingHeaderWithText(header = "Politics And a Really long title that can overflow if needed",
            pageAccentColor = colorResource(id = R.color.header_decoration_primary),
            showDecoration = true,
            showBlinkingDot = false,
            type = HeaderType.SECONDARY,
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.gutter))
        )
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0.5F),
            factory = { context ->
                ModuleHeaderSecondaryBinding.inflate(LayoutInflater.from(context)).root
            },
            update = { view ->
                val header = ModuleHeaderSecondaryBinding.bind(view)
                header.logo.visibility = View.GONE
                header.itemviewText.visibility = View.VISIBLE
                header.itemviewText.text =
                    "Politics And a Really long title that can overflow if needed"
                header.itemviewText.setTextColor(Color.Magenta.toArgb())
            }
        )
    }
}

/**
 * Asks for a logo image bounded by the screen width and the type's logo height, shows it at that
 * height, and forwards taps to BrandingClickListener for the given branding with a null view.
 */
@Composable
fun BrandingHeaderWithLogo(
    url: String,
    branding: BrandingData?,
    pageAccentColor: Color,
    type: HeaderType,
    showDecoration: Boolean,
    modifier: Modifier = Modifier,
    description: String = ""
) {
    // Both bounds go to buildUrl in pixels, so the dp values are converted first.
    val availableWidth = ComposableUtils.dpToPx(LocalConfiguration.current.screenWidthDp.dp)
    val maxHeight =
        ComposableUtils.dpToPx(dimensionResource(type.params.logoHeightResId))
    // Both an AIMS mode and a Cloudinary crop are passed; which one applies is decided inside
    // ImageDataModel.buildUrl.
    val logoUrl = ImageDataModel(url).buildUrl(
        availableWidth, maxHeight, AIMSDataModel.AIMSMode.SCALE_TO_FIT, CloudinaryDataModel.CloudinaryCrop.FULL_SIZE
    )

    // mergeDescendants folds the logo into a single accessibility node read out as description;
    // the bottom padding comes from the header type.
    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) { contentDescription = description }
            .padding(
                bottom = dimensionResource(type.params.bottomPaddingResId)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The gap below the decoration is the type's top padding plus the logo margin; with no
        // decoration the logo starts at the top of the column.
        if (showDecoration) {
            HeaderDecoration(pageAccentColor, headerType = type)
            Spacer(
                Modifier.height(
                    dimensionResource(type.params.topPaddingResId) + dimensionResource(
                        R.dimen.module_header_logo_margin_top
                    )
                )
            )
        }

        // height fixes the constraint to the logo height, so the later fillMaxHeight fills exactly
        // that; FillHeight then scales the image to it and lets the width follow the aspect ratio.
        GlideImage(imageModel = { logoUrl }, modifier = Modifier
            .semantics { }
            .height(dimensionResource(type.params.logoHeightResId))
            .fillMaxHeight()
            .clickable { BrandingClickListener(branding).onClick(null) },
            imageOptions = ImageOptions(contentScale = ContentScale.FillHeight),
            previewPlaceholder = R.drawable.nbc_news_logo_on_light)
        // This bottom margin is added whether or not the decoration is shown.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.module_header_logo_margin_bottom)))
    }
}

/**
 * Text counterpart of BrandingHeaderWithLogo, with the same merged semantics and bottom padding,
 * and an optional blinking dot before the title.
 */
@Composable
fun BrandingHeaderWithText(
    header: String,
    pageAccentColor: Color,
    showDecoration: Boolean,
    showBlinkingDot: Boolean,
    type: HeaderType,
    modifier: Modifier = Modifier,
    description: String = ""
) {

    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) { contentDescription = description }
            .padding(
                bottom = dimensionResource(type.params.bottomPaddingResId)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showDecoration) {
            HeaderDecoration(
                accentColor = pageAccentColor,
                headerType = type
            )
        }

        // Top padding only applies when the decoration is showing
        val paddingTop = if (showDecoration) {
            dimensionResource(type.params.topPaddingResId)
        } else {
            0.dp
        }

        // Only the row carries the top padding, so it separates the text from the decoration and
        // collapses to zero without one.
        Row(
            modifier = Modifier
                .padding(
                    top = paddingTop
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // An 8 dp dot with a 6 dp gap before the text, centred against the text's line.
            if (showBlinkingDot) {
                BlinkingDot(
                    Modifier.padding(end = 6.dp),
                    8.dp,
                    color = colorResource(id = R.color.highlighted)
                )
            }

            // Font size and line height are both taken from the same dimension value, so lines are
            // set solid; a 20 dp dimension gives 20 sp text on a 20 sp line.
            Text(
                text = header,
                textAlign = TextAlign.Start,
                style = TextStyles
                    .brandingHeader()
                    .copy(
                        fontSize = dimensionResource(type.params.textSizeResId).value.sp,
                        lineHeight = dimensionResource(type.params.textSizeResId).value.sp,
                        letterSpacing = 0.sp
                    )
            )
        }
    }
}

/**
 * Chooses between the logo and text header and supplies defaults: the accent colour falls back to
 * the primary decoration colour, and the logo choice follows the system theme.
 */
@Composable
@Suppress("LongParameterList")
fun BrandingHeader(
    header: String?,
    branding: BrandingData?,
    type: HeaderType,
    modifier: Modifier = Modifier,
    pageAccentColor: Color? = null,
    usePositiveLogo: Boolean = !isSystemInDarkTheme(),
    showBlinkingDot: Boolean = false,
    showDecoration: Boolean = true
) {
    // Light theme by default picks the positive logo, dark theme the negative one; a null branding
    // or a missing logo yields null.
    val logo = if (usePositiveLogo) {
        branding?.positiveLogo?.url
    } else {
        branding?.negativeLogo?.url
    }

    // The resource lookup runs only when no accent colour is passed.
    val accent = pageAccentColor ?: colorResource(id = R.color.header_decoration_primary)
    val label = stringResource(id = R.string.accessibility_label_header)
    // The branding's accessibility label wins over the header text, and either is prefixed with
    // the localized header label to form one description.
    val description = branding?.accessibilityLabel ?: header.orEmpty()
    val contentDescription = label + " " + description
    // An empty URL counts as no logo, so the text variant is used; with no logo and empty or null
    // header text nothing is emitted at all.
    if (!logo.isNullOrEmpty()) {
        BrandingHeaderWithLogo(
            logo,
            branding,
            accent,
            type,
            showDecoration,
            modifier,
            contentDescription
        )
    } else if (!header.isNullOrEmpty()) {
        BrandingHeaderWithText(
            header,
            accent,
            showDecoration,
            showBlinkingDot,
            type,
            modifier,
            contentDescription
        )
    }
}

/**
 * Draws a full-width line under the header, preceded by an accent-coloured block for primary
 * headers; in dark theme it returns before emitting anything, so it takes no space.
 */
@Composable
fun HeaderDecoration(accentColor: Color, headerType: HeaderType) {
    if (isSystemInDarkTheme())
        return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only primary headers get the accent block, sized by the primary decoration width and
        // height.
        if (headerType == HeaderType.PRIMARY) {
            Box(
                modifier = Modifier
                    .width(dimensionResource(R.dimen.header_decoration_primary_width))
                    .height(dimensionResource(R.dimen.header_decoration_primary_height))
                    .background(accentColor)
            )
        }
        // The line takes the width left after the block; with Alignment.Top it lines up with the
        // top edge of a taller block.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.header_decoration_secondary_height))
                .background(
                    color = colorResource(id = R.color.header_decoration_secondary)
                )
        )
    }
}

/**
 * Primary decoration in its default accent colour.
 */
@Preview
@Composable
fun HeaderDecorationPreview() {
    HeaderDecoration(colorResource(id = R.color.header_decoration_primary), HeaderType.PRIMARY)
}

/**
 * Primary decoration with a different accent colour, to check that the block takes the passed
 * colour.
 */
@Preview
@Composable
fun HeaderDecorationAccentColorPreview() {
    HeaderDecoration(colorResource(id = R.color.red_30), HeaderType.PRIMARY)
}

/**
 * Secondary decoration, which shows only the full-width line and ignores the passed colour.
 */
@Preview
@Composable
fun HeaderDecorationSecondayPreview() {
    HeaderDecoration(colorResource(id = R.color.red_30), HeaderType.SECONDARY)
}

/**
 * An empty URL gives no real image here, so GlideImage shows previewPlaceholder in the preview
 * instead.
 */
@Preview
@Composable
fun BrandingHeaderPrimaryLogoPreview(
    branding: BrandingData
) {
    BrandingHeaderWithLogo(
        "",
        branding,
        colorResource(id = R.color.header_decoration_primary),
        HeaderType.PRIMARY,
        true,
    )
}

/**
 * Secondary-type logo header, using the secondary padding and logo height resources.
 */
@Preview
@Composable
fun BrandingHeaderSecondaryLogoPreview(
    branding: BrandingData
) {
    BrandingHeaderWithLogo(
        "",
        branding,
        colorResource(id = R.color.header_decoration_primary),
        HeaderType.SECONDARY,
        true,
    )
}
