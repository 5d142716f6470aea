/*
 * Shows the confirmation screen after a new password is created, and lets the user leave the
 * identity flow by either of two buttons. On view creation it records its page on the
 * activity-shared LoginViewModel, wires the buttons, sets accessibility roles and then reports the
 * page as loaded. Each button logs a click before it closes the flow. The close click also carries
 * AuthenticationFlowType.CREATE_NEW_PASSWORD_SUCCESS, and close receives the origin of each tap.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentPasswordUpdateSuccessBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.LoginViewModelInterface
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SuccessPasswordUpdateFragment : Fragment(R.layout.fragment_password_update_success), IdentityScope {
    private val binding: FragmentPasswordUpdateSuccessBinding by viewBinding(FragmentPasswordUpdateSuccessBinding::bind)
    /**
     * The view model is shared with the host activity through Koin, so the page set here stays on
     * the instance that other screens use.
     */
    private val loginViewModel: LoginViewModelInterface by sharedViewModel<LoginViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page is set before sendPageLoaded and before either button can send a click event.
        loginViewModel.setPage(PageName.CREATE_NEW_PASSWORD_SUCCESS)

        setupUI()
        /* Activate Accessibility Roles */
        setupViewsAccessibility()
        //login view model
        loginViewModel.sendPageLoaded()
    }

    private fun setupUI() {

        /* Close [Explore] button */
        binding.exploreButton.setOnClickListener {
            // The click is logged before close, so the event is sent while the fragment is still
            // attached.
            loginViewModel.sendClickEvent(ClickLocation.CREATE_NEW_PASSWORD_SUCCESS_EXPLORE_BUTTON)
            close(CloseOrigin.EXPLORE_BUTTON)
        }

        /* Close Identity Flow */
        binding.closeButton.run {
            requestAccessibilityFocus()
            setOnClickListener {
                // This exit event names the flow type explicitly, unlike the explore click, which
                // passes only a location.
                loginViewModel.sendClickEvent(
                    ClickLocation.EXIT,
                    AuthenticationFlowType.CREATE_NEW_PASSWORD_SUCCESS
                )
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }
    }

    /**
     * The close button is marked as a button and the title as a heading, so screen readers
     * announce them that way.
     */
    private fun setupViewsAccessibility() {
        binding.closeButton.setAccessibilityRole(ViewRole.Button)

        binding.title.setAccessibilityRole(ViewRole.Heading)
    }
}
