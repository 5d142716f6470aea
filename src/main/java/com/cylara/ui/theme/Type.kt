/*
 * Builds Compose font families from bundled font resources. Each resource is tagged with a weight
 * and style, so when text asks for a weight or style, Compose picks the matching file from the
 * family. FoundersGroteskMono and FoundersGroteskCondensed are public, while the text and Publico
 * families are private to this file.
 */
package com.cylara.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.cylara.R

/**
 * Holds a single regular face, so any other weight or style must be drawn from this one file.
 */
val FoundersGroteskMono = FontFamily(
    Font(R.font.foundersgroteskmono_regular)
)

/**
 * A Font given without a weight or style is registered as normal weight and upright.
 */
val FoundersGroteskCondensed = FontFamily(
    Font(R.font.foundersgroteskcondensed_regular),
    Font(R.font.foundersgroteskcondensed_light, FontWeight.Light),
    Font(R.font.foundersgroteskcondensed_medium, FontWeight.Medium),
    Font(R.font.foundersgroteskcondensed_semibold, FontWeight.SemiBold),
    Font(R.font.foundersgroteskcondensed_bold, FontWeight.Bold),
)

/**
 * All five weights have both an upright and an italic file, so italic text uses real italic faces
 * rather than slanting the upright ones.
 */
private val FoundersGroteskText = FontFamily(
    Font(R.font.founders_grotesk_text_bold, FontWeight.Bold, FontStyle.Normal),
    Font(R.font.founders_grotesk_text_bold_italic, FontWeight.Bold, FontStyle.Italic),

    Font(R.font.founders_grotesk_text_light, FontWeight.Light, FontStyle.Normal),
    Font(R.font.founders_grotesk_text_light_italic, FontWeight.Light, FontStyle.Italic),

    Font(R.font.founders_grotesk_text_regular, FontWeight.Normal, FontStyle.Normal),
    Font(R.font.founders_grotesk_text_regular_italic, FontWeight.Normal, FontStyle.Italic),

    Font(R.font.founders_grotesk_text_semibold, FontWeight.SemiBold, FontStyle.Normal),
    Font(R.font.founders_grotesk_text_semibold_italic, FontWeight.SemiBold, FontStyle.Italic),

    Font(R.font.founders_grotesk_text_medium, FontWeight.Medium, FontStyle.Normal),
    Font(R.font.founders_grotesk_text_medium_italic, FontWeight.Medium, FontStyle.Italic)
)

/**
 * Only regular and bold weights exist here, each with an italic, so light, medium or semibold
 * requests resolve to one of these files.
 */
private val PublicoText = FontFamily(
    Font(R.font.publicotext_regular),
    Font(R.font.publicotext_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.publicotext_bold, FontWeight.Bold),
    Font(R.font.publicotext_bolditalic, FontWeight.Bold, FontStyle.Italic),
)
