/*
 * Routes each PlayerAction it receives straight to the view model's onPlayerAction, so it can be
 * passed as a single-argument function value.
 */
package com.cylara.composables.media

/**
 * Wrapper class to represent a reference to onPlayerAction(PlayerAction)
 */
internal class PlayerActionHandler(
    private val viewModel: VerticalVideoViewModel
) : (PlayerAction) -> Unit {

    override fun invoke(action: PlayerAction) = viewModel.onPlayerAction(action)
}
