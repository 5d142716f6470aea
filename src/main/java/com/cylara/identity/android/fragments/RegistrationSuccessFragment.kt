/*
 * Shows the confirmation screen after registration and wires its three controls. Tapping the
 * what's-included text logs a click and navigates with the generated action. The explore button
 * logs a click and then closes the flow. The close button takes accessibility focus and closes the
 * flow without logging a click. On view creation the screen records its page on the LoginViewModel
 * it shares with the activity, sets up listeners and accessibility roles, and then reports the
 * page as loaded.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentRegistrationSuccessBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.LoginViewModelInterface
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Confirmation screen shown after the user has registered successfully
 */
class RegistrationSuccessFragment : Fragment(R.layout.fragment_registration_success), NavScreen by DefaultNavScreen(
    R.id.registerStatusFragment), IdentityScope {

    /**
     * The binding is valid only while the fragment's view exists, so it is used only from
     * onViewCreated onward and from the listeners attached there.
     */
    private val binding: FragmentRegistrationSuccessBinding by viewBinding(FragmentRegistrationSuccessBinding::bind)
    /**
     * Koin's sharedViewModel gives this fragment the same LoginViewModel instance as other screens
     * in the host activity, so page and event state live beyond this fragment.
     */
    private val loginViewModel: LoginViewModelInterface by sharedViewModel<LoginViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page is set before sendPageLoaded and before any click event this screen can send.
        loginViewModel.setPage(PageName.REGISTRATION_SUCCESS)

        setupUI()
        /* Activate Accessibility Roles */
        setupViewsAccessibility()
        //login view model
        loginViewModel.sendPageLoaded()
    }

    private fun setupUI() {

        binding.whatsIncludedTv.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.POST_REGISTRATION_WHATS_INCLUDED)
            // The navigate call runs inside safeNavOperation, so the action id is resolved from
            // the graph position that block sees.
            safeNavOperation {
                val directions = RegistrationSuccessFragmentDirections.actionRegisterStatusFragmentToWhatsIncludedFragment()
                navigate(directions)
            }
        }

        /* Close [Explore] button */
        binding.exploreButton.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.POST_REGISTRATION_EXPLORE_BUTTON)
            close(CloseOrigin.EXPLORE_BUTTON)
        }

        /* Close Identity Flow */
        binding.closeButton.run {
            // Focus goes to the close button first, so accessibility users land on the exit
            // control when the screen opens.
            requestAccessibilityFocus()
            setOnClickListener { close(CloseOrigin.CLOSE_BUTTON) }
        }
    }

    /* Activates all possible Roles associated to each UI component */
    private fun setupViewsAccessibility() {

        // Each role only changes how accessibility services announce the view; listeners and
        // layout are untouched.
        binding.closeButton.setAccessibilityRole(ViewRole.Button)
        binding.welcomeTv.setAccessibilityRole(ViewRole.Heading)
        binding.whatsIncludedTv.setAccessibilityRole(ViewRole.Link)
    }

}
