/*
 * Runs the profile-completion screen. On view creation it gives the view model the referrer, open
 * type and referring page from the identity arguments, and sets a login or create page name. It
 * then wires the close, data-input, explanation and save controls, starts collecting UI state, and
 * only after that sends the page-loaded event. Close and save clicks go to the view model as click
 * events. Collected states drive the save button's loading flag. On success the screen either
 * closes in the login flow or moves to the register-status screen in the create-account flow.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentCompleteProfileBinding
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.hideSoftInput
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.model.IdentityFlow
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.CompleteProfileViewModel
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CompleteProfileFragment : Fragment(R.layout.fragment_complete_profile), NavScreen by DefaultNavScreen(
    R.id.completeProfileFragment), IdentityScope {
    private val binding by viewBinding(FragmentCompleteProfileBinding::bind)
    /**
     * Fixed to COMPLETE_PROFILE whatever args.flow holds. It goes with every click event and into
     * the explanation view, while args.flow only chooses the page name and what happens after
     * success.
     */
    private val authenticationFlowType = AuthenticationFlowType.COMPLETE_PROFILE

    private val completeProfileViewModel: CompleteProfileViewModel by viewModel()
    /**
     * Lazy, so the arguments are first read in onViewCreated, when the fragment is already
     * attached.
     */
    private val args: IdentityArgs by lazy { getIdentityArgs() }

    private val linksConfig: LinksConfig by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        completeProfileViewModel.init(args.registrationReferrer, args.openType, args.referringPage)

        // Any flow other than LOGIN gets the create page name, including CREATE_ACCOUNT and any
        // other value.
        val pageName = when (args.flow == IdentityFlow.LOGIN) {
            true -> PageName.COMPLETE_PROFILE_LOGIN
            else -> PageName.COMPLETE_PROFILE_CREATE
        }
        // The page is set before setupUI and sendPageLoaded, so the page-loaded event is sent only
        // after the page name is in place.
        completeProfileViewModel.setPage(pageName)

        setupUI()
        completeProfileViewModel.sendPageLoaded()
    }

    private fun setupUI() {

        setupNavButtons()
        setupDataInput()
        setupCollectionExplanationViews()
        setupSubmitButton()

        collectStates()
    }

    private fun setupNavButtons() {
        binding.closeButton.run {
            // Accessibility focus lands on the close button each time the view is set up.
            requestAccessibilityFocus()
            setOnClickListener {
                // The exit click event is sent before close runs.
                completeProfileViewModel.sendClickEvent(ClickLocation.EXIT, authenticationFlowType)
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }
    }

    private fun setupDataInput() {
        // The view's lifecycle owner and scope are passed, so the input fields' work follows this
        // view instance and not the fragment.
        binding.dataInputFields.setUp(completeProfileViewModel, childFragmentManager,
                viewLifecycleOwner, viewLifecycleOwner.lifecycleScope)
    }

    private fun setupCollectionExplanationViews() {
        binding.dataInputExplanation.setup(
            linksConfig,
            authenticationFlowType,
            completeProfileViewModel,
            completeProfileViewModel,
            true
        )
    }

    private fun setupSubmitButton() = binding.buttonSaveProfile.apply {
        setOnClickListener {
            completeProfileViewModel.sendClickEvent(ClickLocation.COMPLETE_PROFILE_BUTTON, authenticationFlowType)
            // The keyboard is hidden before the save starts.
            hideSoftInput()
            completeProfileViewModel.save()
        }
    }

    private fun collectStates() {
        // The collector runs on the view's lifecycle scope rather than the fragment's, so it is
        // tied to each recreated view and ends when that view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            collectUIState()
        }
    }

    private suspend fun collectUIState() {
        completeProfileViewModel.uiState.collect { state ->
            binding.buttonSaveProfile.setLoading(state is State.Loading)
            if (state is State.Success) {
                // A Success in any flow other than LOGIN or CREATE_ACCOUNT clears loading only,
                // and the screen stays open.
                when (args.flow) {
                    IdentityFlow.LOGIN -> close(CloseOrigin.AUTOMATIC)
                    IdentityFlow.CREATE_ACCOUNT -> navigateToStatus()
                    else -> Unit
                }
            }
        }
    }

    private fun navigateToStatus() {
        safeNavOperation { navigate(CompleteProfileFragmentDirections.actionCompleteProfileFragmentToRegisterStatusFragment()) }
    }
}
