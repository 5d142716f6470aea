/*
 * Wraps the view model's onboarding dismissal as a no-argument callback.
 */
package com.cylara.composables.media

internal class DismissOnboardingAction(
    private val viewModel: VerticalVideoViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.onDismissOnboarding()
    }
}
