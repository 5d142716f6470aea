/*
 * Builds the Compose text styles for the app's text roles, all derived from one base. textDefault
 * copies the ambient LocalTextStyle and sets the shared color, letter spacing, transparent
 * background, font-padding flag and simple line breaking. Every other style copies textDefault,
 * headline1 or heroLabel and overrides size, family, weight or color, and later copy arguments
 * replace inherited ones. Because each function reads LocalTextStyle and resources, it must run
 * inside composition and follows the current theme and configuration, and a change to textDefault
 * reaches every style.
 */
package com.cylara.composables

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.ui.theme.FoundersGroteskCondensed as foundersGroteskCondensed
import com.cylara.ui.theme.FoundersGroteskMono as foundersGroteskMono

@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
object TextStyles {
    /**
     * Fields not set here, such as fontSize and lineHeight, come from whatever LocalTextStyle
     * provides at the call site. includeFontPadding goes into PlatformTextStyle, and passing false
     * drops Android's extra font padding above and below the glyphs.
     */
    @Composable
    fun textDefault(includeFontPadding: Boolean = true): TextStyle {
        return LocalTextStyle.current.copy(
            color = colorResource(id = R.color.primary_text),
            letterSpacing = 0.175.sp,
            background = Color.Transparent,
            platformStyle = PlatformTextStyle(
                includeFontPadding = includeFontPadding
            ),
            lineBreak = LineBreak.Simple,
        )
    }

    /**
     * lineHeight equals fontSize, so lines are set solid at 32sp. headline3 and both vertical
     * video headlines start from this style.
     */
    @Composable
    fun headline1(includeFontPadding: Boolean = true) = textDefault(includeFontPadding).copy(
        fontSize = 32.sp,
        fontFamily = foundersGroteskCondensed,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 32.sp
    )

    @Composable
    fun headline3(includeFontPadding: Boolean = true): TextStyle {
        // Picks 27sp when the isLargeLayout boolean resource is true and 20sp otherwise, so a
        // phone gets 20sp text on a 20sp line. Family and weight stay those of headline1.
        val size = (if (booleanResource(id = R.bool.isLargeLayout)) 27 else 20).sp
        return headline1(includeFontPadding).copy(
            fontSize = size,
            lineHeight = size
        )
    }

    /**
     * Size and lineHeight both come from the label_text_size dimen through ComposableUtils.dpToSp,
     * so changing that one resource moves both. Letter spacing is reset to 0 over the base
     * 0.175sp.
     */
    @Composable
    fun heroLabel(): TextStyle {
        return textDefault(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.label_text_size),
            fontFamily = foundersGroteskMono,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp,
            color = colorResource(id = R.color.label),
            lineHeight = ComposableUtils.dpToSp(R.dimen.label_text_size)
        )
    }

    /**
     * Identical to heroLabel except for the platform white color.
     */
    @Composable
    fun badgeLabel(): TextStyle {
        return heroLabel().copy(
            color = colorResource(id = android.R.color.white)
        )
    }

    /**
     * Follows the heroLabel pattern, but takes its size and color from the eyebrow resources.
     */
    @Composable
    fun eyebrowtText(): TextStyle {
        return textDefault(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.eyebrow_label_text_size),
            fontFamily = foundersGroteskMono,
            fontWeight = FontWeight.Normal,
            letterSpacing = 0.sp,
            color = colorResource(id = R.color.eyebrow_text_fg),
            lineHeight = ComposableUtils.dpToSp(R.dimen.eyebrow_label_text_size)
        )
    }

    /**
     * Unlike the label styles, this keeps the base 0.175sp letter spacing.
     */
    @Composable
    fun videoLabel(): TextStyle {
        return textDefault(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.video_label_size),
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            color = colorResource(id = R.color.secondary_text),
            lineHeight = ComposableUtils.dpToSp(R.dimen.video_label_size)
        )
    }

    /**
     * Sets no fontSize or lineHeight, so both are inherited from LocalTextStyle where it is
     * called.
     */
    @Composable
    fun brandingHeader(): TextStyle {
        return textDefault(false).copy(
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            color = colorResource(id = R.color.brandingHeader),
        )
    }

    /**
     * Uses a fixed white color, not a resource, and centers the text within its layout width.
     */
    @Composable
    fun primaryButton(): TextStyle {
        return textDefault(false).copy(
            fontSize = 18.sp,
            lineHeight = 18.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    fun moreButton(): TextStyle {
        return textDefault(false).copy(
            fontSize = 16.sp,
            lineHeight = 16.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            color = colorResource(id = R.color.more_button)
        )
    }

    /**
     * Inherits the condensed SemiBold face from headline1 and replaces only size, spacing and line
     * height.
     */
    @Composable
    fun verticalVideoHeadline(): TextStyle {
        return headline1(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.tile_vertical_video_item_headline_text_size),
            letterSpacing = 0.sp,
            lineHeight = ComposableUtils.dpToSp(R.dimen.tile_vertical_video_item_headline_text_size)
        )
    }

    @Composable
    fun verticalVideoModuleHeadline(): TextStyle {
        return headline1(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.tile_vertical_video_module_headline_text_size),
            letterSpacing = 0.sp,
            lineHeight = ComposableUtils.dpToSp(R.dimen.tile_vertical_video_module_headline_text_size)
        )
    }

    @Composable
    fun verticalVideoLabel(): TextStyle {
        return heroLabel().copy(
            letterSpacing = 0.sp,
        )
    }

    /**
     * Line height comes from its own dimen, separate from the size, so captions can be spaced
     * looser than solid.
     */
    @Composable
    fun verticalVideoCaptions(): TextStyle {
        return textDefault(false).copy(
            fontSize = ComposableUtils.dpToSp(R.dimen.vertical_video_captions_text_size),
            fontFamily = foundersGroteskMono,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.sp,
            color = Color.White,
            lineHeight = ComposableUtils.dpToSp(R.dimen.vertical_video_captions_line_height)
        )
    }

    /**
     * Color.Unspecified leaves the color to the Text call's color argument, or to the content
     * color when that is also unspecified.
     */
    @Composable
    fun verticalVideoButtonLabel(): TextStyle {
        return textDefault(false).copy(
            fontSize = 16.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.W500,
            letterSpacing = 0.02.sp,
            color = Color.Unspecified,
            lineHeight = 18.8.sp
        )
    }

    @Composable
    fun verticalVideoTimecodes(): TextStyle {
        return textDefault(false).copy(
            fontSize = 14.sp,
            fontFamily = foundersGroteskMono,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.sp,
            color = Color.White,
            lineHeight = 15.89.sp
        )
    }

    @Composable
    fun videoErrorLabel(): TextStyle {
        return textDefault(false).copy(
            fontSize = 23.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            color = Color.White
        )
    }

    /**
     * Keeps the base primary_text color from textDefault.
     */
    @Composable
    fun button(): TextStyle {
        return textDefault(false).copy(
            fontSize = 17.sp,
            lineHeight = 17.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.sp,
        )
    }

    /**
     * Letter spacing in em scales with the font size, so at 17sp it comes to 0.34sp. No lineHeight
     * is set, so it is inherited from LocalTextStyle.
     */
    @Composable
    fun textLink(): TextStyle {
        return textDefault(false).copy(
            fontSize = 17.sp,
            fontFamily = foundersGroteskCondensed,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.02.em,
            textAlign = TextAlign.Center,
        )
    }
}
