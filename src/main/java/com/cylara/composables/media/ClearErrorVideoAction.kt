/*
 * Exposes the view model's clearErrorVideo call as a no-argument function value that can be passed
 * as a callback.
 */
package com.cylara.composables.media

/**
 * Wrapper class to represent the clear error video action.
 */
internal class ClearErrorVideoAction(private val viewModel: VerticalVideoViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.clearErrorVideo()
}
