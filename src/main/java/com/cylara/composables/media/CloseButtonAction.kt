/*
 * Click handler that ends the analytics session by calling trackUnload, then asks the view model
 * to close the vertical video player.
 */
package com.cylara.composables.media

import com.cylara.analytics.ExoplayerAnalytics

internal class CloseButtonAction(
    private val analytics: ExoplayerAnalytics,
    private val viewModel: VerticalVideoViewModel
) : () -> Unit {
    override fun invoke() {
        analytics.trackUnload()
        viewModel.onCloseVideoPlayer()
    }
}
