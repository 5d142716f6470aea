/*
 * Forwards an integer index to the view model's onSkipTo, so it can be passed around as a
 * single-argument function value.
 */
package com.cylara.composables.media

/**
 * Wrapper class to represent a reference to onSkipTo(Int)
 */
internal class SkipToAction(
    private val viewModel: VerticalVideoViewModel
) : (Int) -> Unit {

    override fun invoke(idx: Int) = viewModel.onSkipTo(idx)
}
