/*
 * Wraps composable content in a Material 3 theme. One NewsTheme overload picks the library's
 * default light or dark colour scheme from the system setting, and the other takes an explicit
 * scheme. SubscriptionTheme forces the light variant and lowers ripple opacity for everything
 * inside it.
 */
package com.cylara.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun NewsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // These are Material's stock schemes, not the palette in Color.kt.
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content
    )
}

@Composable
fun NewsTheme(
    colorScheme: ColorScheme,
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionTheme(
    content: @Composable () -> Unit,
) {
    // Sets the pressed, focused, dragged and hovered ripple alphas all to 0.25.
    val rippleConfiguration = RippleConfiguration(rippleAlpha = RippleAlpha(0.25f, 0.25f ,0.25f, 0.25f))
    // always rendered in light mode, regardless of the system setting
    CompositionLocalProvider(LocalRippleConfiguration provides rippleConfiguration) {
        // Because the provider wraps the theme, every ripple inside the content reads this
        // configuration.
        NewsTheme(
            darkTheme = false,
            content = content
        )
    }
}
