/*
 * Runs an email-and-password sign-up screen: input from the fields is pushed into
 * CreateProfileWithEmailViewModel, and four coroutines collect its state flows back into the
 * views. onViewCreated initializes the view model with the launch arguments, then setupUI wires
 * listeners and starts collection, then the page load is reported. An invalid-email error appears
 * inline on the email field, while other server errors appear in the errorTv banner. Submitting
 * re-checks email state, password state and the agreement checkbox before calling register. A
 * LoggedIn state then routes to the complete-profile screen or the status screen.
 */
package com.cylara.identity.android.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.adapter.PasswordRequirementsAdapter
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentEmailRegistrationBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.goBack
import com.cylara.identity.android.ext.hideSoftInput
import com.cylara.identity.android.ext.addPrivacyAndTermsLinks
import com.cylara.identity.android.ext.isTouchExplorationEnabled
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.android.ext.shouldIgnoreError
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.EmailValidationState
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.ext.shouldDisplayCompleteFragment
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.viewmodels.CreateProfileWithEmailViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment UI for "sign up with email" view.
 *
 * This fragment is used to create a new Profile using an email and password.
 */
class EmailRegistrationFragment :
    Fragment(R.layout.fragment_email_registration),
    NavScreen by DefaultNavScreen(R.id.createAccountWithEmailFragment),
    IdentityScope {

    /**
     * Tags every click event sent from this screen, so all analytics here share one flow type.
     */
    private val authenticationFlowType = AuthenticationFlowType.REGISTER_WITH_EMAIL

    /**
     * Created once per fragment instance, so it outlives each view; onDestroyView detaches it from
     * the RecyclerView.
     */
    private val passwordRequirementsAdapter = PasswordRequirementsAdapter()

    /**
     * Lazy, and set on errorTv when the email becomes valid, replacing the error background.
     */
    private val colorDrawableClear: ColorDrawable by lazy { ColorDrawable(Color.TRANSPARENT) }
    /**
     * Lazy because resources and requireContext() need an attached fragment; it is first read when
     * an error state arrives.
     */
    private val colorDrawableError: ColorDrawable by lazy {
        ColorDrawable(
            ResourcesCompat.getColor(
                resources,
                R.color.identityErrorAlertBackground,
                requireContext().theme
            )
        )
    }

    /**
     * Lazy read of the fragment arguments; its first use is the init call in onViewCreated.
     */
    private val args: IdentityArgs by lazy { getIdentityArgs() }

    private val binding: FragmentEmailRegistrationBinding by viewBinding(FragmentEmailRegistrationBinding::bind)

    private val createProfileViewModel: CreateProfileWithEmailViewModel by viewModel()

    private val linksConfig: LinksConfig by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setupUI, because the listeners and collectors set up there read and
        // write this view model's state.
        createProfileViewModel.init(
            args.registrationReferrer,
            args.openType,
            args.referringPage
        )

        setupUI()
        // Reported only after the UI is wired, so the page-load event follows setup.
        createProfileViewModel.sendPageLoaded()
    }

    override fun onDestroyView() {
        with(binding) {
            // The adapter is a fragment-level field that survives view destruction; clearing it
            // drops the link to the destroyed RecyclerView before super.onDestroyView().
            passwordReqsLayout.adapter = null
        }

        super.onDestroyView()
    }

    // region Implementation

    private fun setupUI() {
        // Order matters at the end: collectStates runs last, so the password-requirements adapter
        // and all listeners are in place before the first state emissions reach the views.
        setupNavButtons()
        setupPrivacyLinks()
        setupPasswordVisibilityToggle()
        setupInputs()
        setupPasswordRequirementsView()
        setupInputExplanationViews()
        setupAgreementsCheckbox()
        setupVPPACheckbox()
        setupSubmitButton()
        setupLoginButton()
        setupViewsAccessibility()
        collectStates()
    }

    private fun setupNavButtons() {
        with(binding) {
            // Sets the back button as the Accessibility focus when first entering this screen
            backButton.requestAccessibilityFocus()

            // Each handler sends its click event first, then leaves the screen.
            backButton.setOnClickListener {
                createProfileViewModel.sendClickEvent(ClickLocation.BACK_BUTTON, authenticationFlowType)
                goBack()
            }
            closeButton.setOnClickListener {
                createProfileViewModel.sendClickEvent(ClickLocation.EXIT, authenticationFlowType)
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }
    }

    private fun setupPrivacyLinks() {
        // URLs are compared case-insensitively with the configured terms and privacy links; any
        // other link sends no event.
        binding.iUnderstandCheckbox.label.addPrivacyAndTermsLinks(linksConfig) { url ->
            when {
                url.equals(linksConfig.terms, true) -> createProfileViewModel.sendClickEvent(
                    ClickLocation.CREATE_ACCOUNT_TERMS,
                    authenticationFlowType
                )

                url.equals(linksConfig.privacy, true) -> createProfileViewModel.sendClickEvent(
                    ClickLocation.CREATE_ACCOUNT_PRIVACY,
                    authenticationFlowType
                )
            }
        }
    }

    private fun setupPasswordVisibilityToggle() {
        with(binding) {
            // The callback receives the new visibility, for example shown = true sends
            // SHOW_PASSWORD.
            setupPasswordVisibilityCheck(showPasswordIcon, showPasswordTv, passwordInput) { shown ->
                val loc = if (shown) ClickLocation.SHOW_PASSWORD else ClickLocation.HIDE_PASSWORD
                createProfileViewModel.sendClickEvent(loc, authenticationFlowType)
            }
        }
    }

    private fun setupInputs() {
        binding.emailInput.apply {
            setErrorEnabled(true)

            // Each edit updates the view model and hides any inline email error, so a stale
            // message does not remain while the user types.
            doAfterTextChanged {
                createProfileViewModel.email.value = it.toStringOrEmpty()
                clearEmailErrorView()
            }

            // On any focus change the view model gets the field text; only losing focus triggers
            // the remote email check. The error shown then reflects emailState as it stands at
            // that moment.
            setOnFocusChangeListener { hasFocus ->
                createProfileViewModel.email.value = binding.emailInput.text.toString()
                if (!hasFocus) {
                    createProfileViewModel.remoteEmailCheck()
                }
                val validationState = createProfileViewModel.emailState.value as EmailValidationState
                // NotEmail shows an invalid-email error, EmailExists shows a user-exists error,
                // and every other state clears the inline error.
                when (validationState) {
                    EmailValidationState.NotEmail -> showEmailErrorView(ServerErrorType.InvalidEmail())
                    EmailValidationState.EmailExists -> showEmailErrorView(ServerErrorType.UserExists)
                    else -> clearEmailErrorView()
                }
            }
        }

        with(binding.passwordInput) {
            setErrorEnabled(true)

            doAfterTextChanged {
                createProfileViewModel.password.value = it.toStringOrEmpty()
            }

            // Records focus on the adapter, then picks the error display in order: focused always
            // clears; unfocused and valid clears; unfocused and blank shows nothing; unfocused,
            // non-blank and invalid shows PasswordInvalid.
            setOnFocusChangeListener { hasFocus ->
                passwordRequirementsAdapter.isPasswordFieldFocused = hasFocus
                val validationResponse = createProfileViewModel.passwordState.value as PasswordValidationResponse
                when {
                    hasFocus -> clearPasswordErrorView()

                    validationResponse.passwordOk -> clearPasswordErrorView()

                    // No error is shown for an empty password field.
                    text.isNullOrBlank() -> { }

                    else -> showPasswordErrorView(ServerErrorType.PasswordInvalid)
                }

                // Panel visibility uses the same rule as the password-state collector, so both
                // paths agree on when requirements are shown.
                binding.passwordReqsLayout.setPresent(
                    shouldPresentPasswordRequirements(
                        hasFocus,
                        binding.passwordInput.text?.toString(),
                        validationResponse
                    )
                )
            }
        }

        // Uses the view lifecycle scope, so work started by the input fields is tied to this view
        // rather than the fragment.
        binding.dataInputFields.setUp(
            createProfileViewModel,
            childFragmentManager,
            viewLifecycleOwner,
            viewLifecycleOwner.lifecycleScope
        )
    }

    private fun setupPasswordRequirementsView() {
        binding.passwordReqsLayout.apply {
            // Requirements render as a vertical list fed by the shared adapter.
            layoutManager = LinearLayoutManager(requireContext())
            adapter = passwordRequirementsAdapter
        }
    }

    private fun setupInputExplanationViews() {
        // The view model serves both as event dispatcher and as data-input view model for the
        // explanation view.
        binding.dataInputExplanation.setup(
            linksConfig,
            authenticationFlowType,
            eventDispatcher = createProfileViewModel,
            dataInputViewModel = createProfileViewModel
        )
    }

    private fun setupAgreementsCheckbox() {
        binding.apply {
            // Fires for checking and unchecking alike: each change sends the same click event and
            // mirrors the new value into isAgreementChecked.
            iUnderstandCheckbox.setOnCheckedChangeListener { _, isChecked ->
                createProfileViewModel.sendClickEvent(
                    ClickLocation.CREATE_ACCOUNT_UNDERSTAND_CHECK,
                    authenticationFlowType
                )
                createProfileViewModel.isAgreementChecked.value = isChecked
                hideSoftInput()
            }
        }
    }

    private fun setupVPPACheckbox() {
        // The view model serves as both VPPA state holder and event dispatcher; check and link
        // clicks use separate locations.
        binding.vppaView.setup(
            identityVPPA = createProfileViewModel,
            dispatcher = createProfileViewModel,
            checkClickLocation = ClickLocation.CREATE_ACCOUNT_VPPA,
            linkClickLocation = ClickLocation.CREATE_ACCOUNT_VPPA_LINK,
            eventInterface = authenticationFlowType,
            linksConfig = linksConfig
        )
    }

    private fun setupSubmitButton() = binding.buttonCreateAccount.apply {
        // Starts not loading; loading is switched on only by a valid submit and off again by
        // collectUIState on Error or LoggedIn.
        setLoading(false)
        // The click event is always sent, but register runs only when emailState is IsEmail, the
        // password passes and the agreement box is checked; otherwise the click does nothing else.
        // The isEnabled flag alone does not gate registration.
        setOnClickListener {
            createProfileViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_BUTTON, authenticationFlowType)
            val emailState = createProfileViewModel.emailState.value as EmailValidationState
            val passwordResponse = createProfileViewModel.passwordState.value as PasswordValidationResponse
            val isValid = emailState is EmailValidationState.IsEmail && passwordResponse.passwordOk
            if (isValid && binding.iUnderstandCheckbox.isChecked) {
                hideSoftInput()
                binding.buttonCreateAccount.setLoading(true)
                // Launched on the fragment's own lifecycleScope, not the view lifecycle scope used
                // by the collectors.
                lifecycleScope.launchWhenCreated { createProfileViewModel.register() }
            }
        }
    }

    private fun setupLoginButton() {
        binding.alreadyHaveProfileLink.setOnClickListener {
            createProfileViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_LOGIN, authenticationFlowType)
            // The navigation runs inside safeNavOperation, as every navigation on this screen
            // does.
            safeNavOperation {
                val action =
                    EmailRegistrationFragmentDirections.actionCreateAccountWithEmailFragmentToLoginFragment()
                navigate(action)
            }
        }
    }

    private fun setupViewsAccessibility() {
        with(binding) {
            closeButton.setAccessibilityRole(ViewRole.Button)
            backButton.setAccessibilityRole(ViewRole.Button)
            createAccountTitle.setAccessibilityRole(ViewRole.Heading)
            alreadyHaveProfileLink.setAccessibilityRole(ViewRole.Link)
            showPasswordTv.setAccessibilityRole(ViewRole.Button)
            // Gives each control a role for screen readers.
            errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

            // When touch exploration is on, the password hint is cleared.
            context?.let { context ->
                if (context.isTouchExplorationEnabled()) {
                    passwordInput.hint = ""
                }
            }
        }
    }

    private fun collectStates() {
        // Each collection runs in its own coroutine because collect suspends while its flow keeps
        // emitting; sharing one coroutine would stall the collectors after the first.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            collectEmailState()
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            collectPasswordState()
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            collectUIState()
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            collectSubmitButton()
        }
    }

    private suspend fun collectEmailState() {
        createProfileViewModel.emailState.collect { state ->
            when (state) {
                // A valid email clears the banner background, shows the end icon and clears both
                // banner and inline email errors. Other states only hide the icon; their errors
                // come from the focus listener.
                EmailValidationState.IsEmail -> {
                    binding.errorTv.background = colorDrawableClear
                    binding.emailInput.setEndIconVisible(true)
                    clearErrorView()
                }
                else -> binding.emailInput.setEndIconVisible(false)
            }
        }
    }

    private suspend fun collectPasswordState() {
        createProfileViewModel.passwordState.collect { state ->
            binding.passwordInput.setEndIconVisible(state.passwordOk)

            passwordRequirementsAdapter.submitList(state.conditions)
            binding.passwordReqsLayout.setPresent(
                shouldPresentPasswordRequirements(binding.passwordInput.isFocused, binding.passwordInput.text?.toString(), state)
            )
        }
    }

    private suspend fun collectUIState() {
        // Error is checked first, so an Error state shows the banner even if its loginState is
        // LoggedIn. LoggedIn stops the spinner and navigates; any other state clears the banner.
        createProfileViewModel.uiState.collect { loginUiState ->
            when {
                loginUiState is LoginUiState.Error -> {
                    showErrorView(loginUiState.errorType)
                    binding.errorTv.background = colorDrawableError
                    binding.buttonCreateAccount.setLoading(false)
                }
                loginUiState.loginState is LoginState.LoggedIn -> {
                    clearErrorView()
                    binding.buttonCreateAccount.setLoading(false)
                    registrationCompleted()
                }
                else -> clearErrorView()
            }
        }
    }

    private suspend fun collectSubmitButton() {
        // Enabled state follows the flow; the click handler still re-validates independently.
        createProfileViewModel.isSubmitButtonEnabled.collect { isEnabled ->
            binding.buttonCreateAccount.isEnabled = isEnabled
        }
    }

    private fun showErrorView(serverErrorType: ServerErrorType) {
        // InvalidEmail goes to the inline email field. Every other type fills the banner, also
        // flags the email field as in error, and is logged under IDM.
        if (serverErrorType is ServerErrorType.InvalidEmail) {
            showEmailErrorView(serverErrorType)
        } else {
            val errorText = getErrorText(serverErrorType, resources)
            with(binding) {
                errorTv.visibility = View.VISIBLE
                errorTv.text = errorText
                emailInput.setErrorVisible(true)
                createProfileViewModel.logError(errorText, ErrorType.REGISTRATION, ErrorSystem.IDM)
            }
        }
    }

    private fun showEmailErrorView(serverErrorType: ServerErrorType) {
        val errorText = getErrorText(serverErrorType, resources)

        // Defaults to IDM. It switches to BRITE_VERIFY, with zeroBounceStatus passed as the entity
        // name, only when the error is InvalidEmail with a non-null zeroBounceStatus.
        var errorSystem = ErrorSystem.IDM
        var zeroBounceErrorEntityName: String? = null
        (serverErrorType as? ServerErrorType.InvalidEmail)?.let { invalidEmailError ->
            invalidEmailError.zeroBounceStatus?.let {
                errorSystem = ErrorSystem.BRITE_VERIFY
                zeroBounceErrorEntityName = it
            }
        }

        binding.emailInput.apply {
            setErrorMessage(errorText)
            setErrorVisible(true)
        }
        // Logged on every call, so each focus change that shows an email error logs again.
        createProfileViewModel.logError(errorText, ErrorType.REGISTRATION, errorSystem, zeroBounceErrorEntityName)
    }

    private fun clearEmailErrorView() {
        binding.emailInput.setErrorVisible(false)
    }

    /**
     * Clears the banner and the inline email error but leaves any password error untouched.
     */
    private fun clearErrorView() = with(binding) {
        errorTv.visibility = View.GONE
        errorTv.text = ""
        emailInput.setErrorVisible(false)
    }

    private fun showPasswordErrorView(errorType: ServerErrorType) {
        val errorText = getErrorText(errorType, resources)

        // When shouldIgnoreError returns true for this text, nothing is logged or shown.
        if (!binding.passwordInput.shouldIgnoreError(errorText)) {
            createProfileViewModel.logError(errorText, ErrorType.REGISTRATION, ErrorSystem.IDM)
            binding.passwordInput.apply {
                setErrorMessage(errorText)
                setErrorVisible(true)
            }
        }
    }

    private fun clearPasswordErrorView() {
        binding.passwordInput.setErrorVisible(false)
    }

    private fun registrationCompleted() {
        // After a successful login the view model's shouldDisplayCompleteFragment picks the
        // destination screen.
        if (createProfileViewModel.shouldDisplayCompleteFragment) {
            navigateToCompleteProfile()
        } else {
            navigateToStatus()
        }
    }

    private fun navigateToStatus() {
        safeNavOperation {
            val action = EmailRegistrationFragmentDirections
                .actionCreateAccountWithEmailFragmentToRegisterStatusFragment()
            navigate(action)
        }
    }

    private fun navigateToCompleteProfile() {
        safeNavOperation {
            val action = EmailRegistrationFragmentDirections
                .actionCreateAccountWithEmailFragmentToCompleteProfileFragment()
            navigate(action)
        }
    }

    private fun shouldPresentPasswordRequirements(
        passwordFieldHasFocus: Boolean,
        currentPassword: String?,
        passwordResponse: PasswordValidationResponse
    ): Boolean {
        // && binds tighter than ||. Examples: focused gives true; unfocused with "abc" failing the
        // rules gives true; unfocused with an empty or blank field gives false; unfocused with a
        // passing password gives false.
        return passwordFieldHasFocus ||
            !currentPassword.isNullOrBlank() && !passwordResponse.passwordOk
    }

    // endregion
}
