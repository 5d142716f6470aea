/*
 * Shows the "what's included" screen. Once the view exists, it sets up a back button and a single
 * call-to-action button, then reports the page load through the view model. The call-to-action's
 * label and click handler depend on whether the view model reports the user as authenticated.
 * Every button click first sends a click event with its own ClickLocation, then goes back,
 * navigates to account creation, or closes the flow.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentWhatsIncludedBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.goBack
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.viewmodels.WhatsIncludedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The layout is inflated by the Fragment constructor and bound lazily by viewBinding; NavScreen
 * behaviour is delegated to DefaultNavScreen with this destination's id.
 */
class WhatsIncludedFragment : Fragment(R.layout.fragment_whats_included), NavScreen by DefaultNavScreen(
    R.id.whatsIncludedFragment
), IdentityScope {

    private val whatsIncludedViewModel: WhatsIncludedViewModel by viewModel()

    private val binding by viewBinding(FragmentWhatsIncludedBinding::bind)

    /**
     * Binding is usable only from here, once the layout view exists; the page-loaded event is sent
     * after the buttons are configured.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupViewsAccessibility()
        whatsIncludedViewModel.sendPageLoaded()
    }

    private fun setupUI() {
        binding.backButton.also {
            // The back button takes accessibility focus so screen readers start on it.
            it.requestAccessibilityFocus()
            it.setOnClickListener {
                whatsIncludedViewModel.sendClickEvent(ClickLocation.WHATS_INCLUDED_BACK_BUTTON)
                this@WhatsIncludedFragment.goBack()
            }
        }
        // Authentication is read once per view creation, so the button does not change if the
        // state changes while the screen is shown.
        setupCallToAction(whatsIncludedViewModel.isAuthenticated())
    }

    /**
     * Logged in: the button reads explore and closes the flow; otherwise it reads create account
     * and opens account creation.
     */
    private fun setupCallToAction(isLoggedIn: Boolean) {
        binding.whatsIncludedCta.also {
            it.setPresent(true)
            if (isLoggedIn) {
                it.setText(R.string.identity_explore_button)
                it.setOnClickListener(::onExploreButtonClick)
            } else {
                it.setText(R.string.identity_whats_included_create_account_button)
                it.setOnClickListener(::onCreateAccountClick)
            }
        }
    }

    private fun setupViewsAccessibility() {
        binding.backButton.setAccessibilityRole(ViewRole.Button)
    }

    /**
     * The click event is sent before navigation, and navigation runs inside safeNavOperation.
     */
    private fun onCreateAccountClick(view: View) {
        whatsIncludedViewModel.sendClickEvent(ClickLocation.WHATS_INCLUDED_CREATE_ACCOUNT_BUTTON)
        safeNavOperation {
            navigate(WhatsIncludedFragmentDirections.actionWhatsIncludedFragmentToCreateAccountFragment())
        }
    }

    private fun onExploreButtonClick(view: View) {
        whatsIncludedViewModel.sendClickEvent(ClickLocation.WHATS_INCLUDED_EXPLORE_BUTTON)
        // The EXPLORE_BUTTON origin tells the close handler which button ended the flow.
        close(CloseOrigin.EXPLORE_BUTTON)
    }
}
