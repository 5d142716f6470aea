/*
 * Shows the landing screen, where a user picks between creating an account, logging in, opening
 * the what's-included page or going back. When the view is created, it first initializes the
 * shared login view model with the fork page name and this screen's arguments. It then wires each
 * control to send a click event before it navigates, assigns accessibility roles, and reports the
 * page load last. Every event goes through the same view model, so init has to run before any of
 * them.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentLandingBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.goBack
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.LoginViewModelInterface
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LandingFragment : Fragment(R.layout.fragment_landing), NavScreen by DefaultNavScreen(R.id.landingFragment),
    IdentityScope {
    /**
     * sharedViewModel gives the instance scoped to the host activity, so screens opened from here
     * reuse the view model that init sets up below.
     */
    private val loginViewModel: LoginViewModelInterface by sharedViewModel<LoginViewModel>()
    /**
     * The binding is tied to this fragment's view, so it is only usable while that view exists.
     */
    private val binding: FragmentLandingBinding by viewBinding(FragmentLandingBinding::bind)
    private val linksConfig: LinksConfig by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before the listeners and the page-load call, so events sent later carry the
        // referrer, open type and referring page.
        getIdentityArgs().let { loginViewModel.init(PageName.AUTHENTICATION_FORK, it.registrationReferrer, it.openType, it.referringPage) }

        // Each button sends its click event before navigating, so the event is sent whatever
        // safeNavOperation then does with the navigate call.
        binding.createAccountButton.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LANDING_CREATE_ACCOUNT_BUTTON)
            safeNavOperation {
                navigate(LandingFragmentDirections.actionLandingFragmentToCreateAccountFragment())
            }
        }

        binding.landingLoginButton.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LANDING_LOGIN_BUTTON)
            safeNavOperation {
                navigate(LandingFragmentDirections.actionLandingFragmentToLoginFragment())
            }
        }

        binding.whatsIncludedTv.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LANDING_WHATS_INCLUDED)
            safeNavOperation {
                navigate(LandingFragmentDirections.actionLandingFragmentToWhatsIncludedFragment())
            }
        }

        // Back only records its click and leaves through goBack; it uses no landing action.
        binding.backButton.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LANDING_BACK_BUTTON)
            goBack()
        }

        setupViewsAccessibility()

        // This runs last, after the listeners and accessibility roles are in place.
        loginViewModel.sendPageLoaded()
    }

    /**
     * The roles tell accessibility services how to announce each view: three act as buttons, the
     * profile text as a heading and the what's-included text as a link.
     */
    private fun setupViewsAccessibility() {
        binding.backButton.setAccessibilityRole(ViewRole.Button)
        binding.createNbcuProfileTv.setAccessibilityRole(ViewRole.Heading)
        binding.whatsIncludedTv.setAccessibilityRole(ViewRole.Link)
        binding.createAccountButton.setAccessibilityRole(ViewRole.Button)
        binding.landingLoginButton.setAccessibilityRole(ViewRole.Button)
    }
}
