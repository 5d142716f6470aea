/*
 * Content for an animated-visibility slot that shows the top-right close button only when the
 * button type is CLOSE. Otherwise it draws nothing. The button's click runs CloseButtonAction,
 * which logs the unload in analytics and then closes the player.
 */
package com.cylara.composables.media

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.cylara.R
import com.cylara.analytics.ExoplayerAnalytics

internal class CloseButtonContent(
    private val topRightButtonType: TopRightButtonType,
    private val analytics: ExoplayerAnalytics,
    private val viewModel: VerticalVideoViewModel
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Any other TopRightButtonType leaves this slot empty.
        if(topRightButtonType == TopRightButtonType.CLOSE) {
            VerticalPlayerButton(
                icon = painterResource(id = R.drawable.ic_vertical_video_close),
                onClick = CloseButtonAction(analytics, viewModel),
                contentDescription = "Close"
            )
        }
    }
}
