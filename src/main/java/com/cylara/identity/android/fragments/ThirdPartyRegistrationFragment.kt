/*
 * Wires the confirmation screen's views to ThirdPartyCreateProfileViewModel and then watches that
 * view model to drive the Continue button. Setup runs in a fixed order: init and setPage run
 * before sendPageLoaded, so the page-load event can carry this screen's page and referrer values.
 * The agreement checkbox, data fields and VPPA view all write into the same view model. Two
 * coroutines bound to the view's lifecycle then feed its flows back into the button's enabled and
 * loading states, error toasts and navigation.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentThirdPartyRegistrationBinding
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.goBack
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.viewBindingFragment
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.viewmodels.ThirdPartyCreateProfileViewModel
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.PageName
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Confirms a new profile for a Google, Facebook or Apple sign-in that found none: shows the
 * provider's e-mail, asks for the agreement (and the first-party data and VPPA choice where they
 * are on), and Continue registers with the provider's token, then signs in. A finished sign-in goes
 * to the registration status screen.
 */
class ThirdPartyRegistrationFragment :
    Fragment(R.layout.fragment_third_party_registration),
    NavScreen by DefaultNavScreen(R.id.registrationConfirmationFragment),
    IdentityScope {

    /**
     * Carries the provider type, its token and the e-mail from the sign-in that found no profile.
     * Every provider branch below reads these.
     */
    private val navArgs: ThirdPartyRegistrationFragmentArgs by navArgs()
    private val binding by viewBindingFragment(FragmentThirdPartyRegistrationBinding::bind)
    private val viewModel: ThirdPartyCreateProfileViewModel by viewModel()
    private val linksConfig: LinksConfig by inject()
    /**
     * Always REGISTER here. The same value goes to the explanation view, the VPPA view and the
     * click event, so all of them report the create-account flow.
     */
    private val authenticationFlowType = AuthenticationFlowType.REGISTER

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when identity arguments are present. Without them init is skipped and the
        // referrer, open type and referring page are never set from this screen.
        getIdentityArgs()?.let { viewModel.init(it.registrationReferrer, it.openType, it.referringPage) }
        // The when is an expression, so a new ThirdPartyType constant will not compile until it
        // has a page here. The page must be set before sendPageLoaded reports it.
        viewModel.setPage(
            when (navArgs.thirdPartyType) {
                ThirdPartyType.GOOGLE -> PageName.GOOGLE_CONFIRMATION
                ThirdPartyType.FACEBOOK -> PageName.FACEBOOK_CONFIRMATION
                ThirdPartyType.APPLE -> PageName.APPLE_CONFIRMATION
            }
        )
        viewModel.sendPageLoaded()

        with(binding) {
            // A missing e-mail shows as an empty line rather than the text null.
            emailTv.text = navArgs.email.orEmpty()
            dataInputFields.setUp(viewModel, childFragmentManager, viewLifecycleOwner, viewLifecycleOwner.lifecycleScope)
            dataInputExplanation.setup(linksConfig, authenticationFlowType, viewModel, viewModel)
            // The view model fills both of the first two parameters. The two click locations tag
            // the VPPA checkbox and its link in analytics.
            vppaView.setup(
                viewModel,
                viewModel,
                ClickLocation.CREATE_ACCOUNT_VPPA,
                ClickLocation.CREATE_ACCOUNT_VPPA_LINK,
                authenticationFlowType,
                linksConfig,
            )
            // Setting the listener does not report the checkbox's current state, so the view model
            // keeps its own starting value until the first tap.
            iUnderstandCheckbox.setOnCheckedChangeListener { _, isChecked ->
                viewModel.isAgreementChecked.value = isChecked
            }
            // Starts disabled and stays so until isSubmitButtonEnabled emits in the collector
            // below, so no tap can register before the form state is known.
            buttonContinue.isEnabled = false
            buttonContinue.setOnClickListener {
                // The click is logged before the request starts, so it is recorded even when
                // registration then fails.
                viewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_BUTTON, authenticationFlowType)
                when (navArgs.thirdPartyType) {
                    ThirdPartyType.GOOGLE -> viewModel.registerGoogle(navArgs.token)
                    ThirdPartyType.FACEBOOK -> viewModel.registerFacebook(navArgs.token)
                    // Only Apple also gets the e-mail, matching the extra email parameter of
                    // IdmApi.registerApple.
                    ThirdPartyType.APPLE -> viewModel.registerApple(navArgs.token, navArgs.email)
                }
            }
            alreadyHaveProfileLink.setOnClickListener {
                safeNavOperation {
                    navigate(ThirdPartyRegistrationFragmentDirections.actionRegistrationConfirmationFragmentToLoginFragment())
                }
            }
            backButton.setOnClickListener { goBack() }
            closeButton.setOnClickListener { close(CloseOrigin.CLOSE_BUTTON) }
        }

        // Both collectors run in the view's lifecycle scope, so they stop when the view is
        // destroyed and never touch binding after that.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isSubmitButtonEnabled.collect { binding.buttonContinue.isEnabled = it }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission sets the button's loading spinner. Error is tested before the login
            // state, so an error emission never navigates, while a LoggedIn login state opens the
            // registration status screen.
            viewModel.uiState.collect { uiState ->
                binding.buttonContinue.setLoading(uiState is LoginUiState.Loading)
                when {
                    uiState is LoginUiState.Error -> {
                        // The same text is shown in the toast and sent to logError, so analytics
                        // records exactly what the user saw.
                        val errorText = getErrorText(uiState.errorType, resources)
                        // The layout has no error banner, so the message shows as a toast.
                        Toast.makeText(requireContext(), errorText, Toast.LENGTH_LONG).show()
                        viewModel.logError(errorText, ErrorType.REGISTRATION, ErrorSystem.IDM, null)
                    }
                    uiState.loginState is LoginState.LoggedIn -> safeNavOperation {
                        navigate(ThirdPartyRegistrationFragmentDirections.actionRegistrationConfirmationFragmentToRegisterStatusFragment())
                    }
                    else -> Unit
                }
            }
        }
    }
}
