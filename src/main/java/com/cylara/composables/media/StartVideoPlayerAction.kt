/*
 * Packages the view model's onStartVideoPlayer call as a reusable no-argument function value,
 * holding only the view model reference.
 */
package com.cylara.composables.media

/**
 * Wrapper class to represent a reference to onStartVideoPlayer of VerticalVideoViewModel.
 */
internal class StartVideoPlayerAction(
    private val viewModel: VerticalVideoViewModel
) : () -> Unit {

    override fun invoke() = viewModel.onStartVideoPlayer()
}
