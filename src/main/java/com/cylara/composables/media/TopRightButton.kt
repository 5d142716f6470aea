package com.cylara.composables.media

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.cylara.analytics.ExoplayerAnalytics

/**
 * The button in the top right corner of the vertical video screen.
 */
enum class TopRightButtonType {
    CLOSE,
}

/**
 * Shows the top right button for the given type inside its fade; CLOSE ends the session and closes
 * the player.
 */
@Composable
internal fun AnimatedVisibilityScope.TopRightButton(
    topRightButtonType: TopRightButtonType,
    analytics: ExoplayerAnalytics,
    viewModel: VerticalVideoViewModel,
) {
    with(CloseButtonContent(topRightButtonType, analytics, viewModel)) {
        invoke()
    }
}
