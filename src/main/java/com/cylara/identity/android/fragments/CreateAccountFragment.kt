/*
 * Runs the account-creation screen. It inflates one of two layouts, wires the email and password
 * fields, the acknowledgement checkbox, the Google, Facebook and Apple buttons and the navigation
 * links, and sends user input to the shared login view model's coordinator. Results come back as
 * flows (email, password, UI and third-party states, plus VPPA validity), which are collected on
 * the view lifecycle and drive error views, loading spinners, navigation and whether the submit
 * button is enabled. The binding field is set in onCreateView and cleared in onDestroyView, so
 * every helper reads it and returns early when it is null.
 */
package com.cylara.identity.android.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.facebook.AccessToken
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.adapter.PasswordRequirementsAdapter
import com.cylara.identity.android.adapter.ValueProp
import com.cylara.identity.android.adapter.ValuePropAdapter
import com.cylara.identity.android.auth.apple.setupAppleWebViewDialog
import com.cylara.identity.android.auth.facebook.FacebookAuthData
import com.cylara.identity.android.auth.facebook.getFacebookAuthData
import com.cylara.identity.android.auth.facebook.getFacebookToken
import com.cylara.identity.android.auth.google.createGoogleBeginSignInRequest
import com.cylara.identity.android.auth.google.setupGoogleContinueButton
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentCreateAccountBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.beginLoginToFacebook
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.addPrivacyAndTermsLinks
import com.cylara.identity.android.ext.getIdentityArgs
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
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.EmailValidationState
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.coordinators.ThirdPartyAuthError
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.isComplete
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.LoginViewModelInterface
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.android.ext.android.inject

/**
 * A [Fragment] allowing the user to create a profile.
 *
 * @see LoginViewModel
 */
internal class CreateAccountFragment :
    Fragment(),
    NavScreen by DefaultNavScreen(R.id.createAccountFragment),
    IdentityScope {

    /**
     * Backing field for View Binding
     */
    private var fragmentCreateAccountBinding: FragmentCreateAccountBinding? = null

    /**
     * The shared login view model, which powers the UI state.
     */
    private val loginViewModel: LoginViewModelInterface by sharedViewModel<LoginViewModel>()
    /**
     * Resolved lazily through Koin on first use; it supplies the Apple and Google settings handed
     * to the sign-in helpers.
     */
    private val authenticationConfig by inject<AuthenticationConfig>()
    /**
     * Holds the terms and privacy URLs that setupAcknowledgeText compares clicked links against;
     * it is also passed to the VPPA view.
     */
    private val linksConfig by inject<LinksConfig>()

    /**
     * Adapters live as long as the fragment, not the view, so onDestroyView detaches them from
     * their RecyclerViews instead of dropping them.
     */
    private val valuePropAdapter = ValuePropAdapter()
    private val passwordRequirementsAdapter = PasswordRequirementsAdapter()
    /**
     * Fixed to REGISTER and attached to most click events sent from this screen.
     */
    private val authenticationFlowType = AuthenticationFlowType.REGISTER

    /**
     * Inflates manually rather than with the binding's own inflate, so that one binding class can
     * bind whichever of the two layouts is chosen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // When first-party data input is enabled, the layout without fields is used;
        // setupValuePropUI and onUserLoggedIn check the same flag.
        val isFirstPartyDataInputEnabled = loginViewModel.isFirstPartyDataInputEnabled
        val createAccountLayout = if (isFirstPartyDataInputEnabled) {
            R.layout.fragment_create_account_without_fields
        } else {
            R.layout.fragment_create_account
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(createAccountLayout, container, false)
        val binding = FragmentCreateAccountBinding.bind(view)

        // Move accessibility focus to the close button first
        binding.closeButton.requestAccessibilityFocus()

        // Setup the View Binding
        fragmentCreateAccountBinding = binding

        // Only the view is returned; the listeners and collectors are set up later in
        // onViewCreated, once viewLifecycleOwner exists.
        return view
    }

    /**
     * Enables the Apple button according to the view model flag. A click logs the event and opens
     * the Apple web-view dialog; its idToken and email go to continueWithApple, and the outcome
     * returns through the appleState collector in collectSocialAuthStates.
     */
    private fun setupAppleButton() {
        val binding = fragmentCreateAccountBinding ?: return
        val appleButton = binding.buttonContinueApple ?: return
        appleButton.isEnabled = loginViewModel.isAppleAuthenticationEnabled
        appleButton.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_APPLE, authenticationFlowType)
            setupAppleWebViewDialog(
                authenticationConfig.apple,
                this,
            ) { idToken, email ->
                loginViewModel.continueWithApple(idToken, email)
            }
        }
    }

    /**
     * Called for each password state: the conditions list refreshes the requirement rows, and the
     * rows are shown or hidden using the field's current focus and text.
     */
    internal fun updatePasswordRequirementsUI(passwordStatus: PasswordValidationResponse) {
        val binding = fragmentCreateAccountBinding ?: return
        passwordRequirementsAdapter.submitList(passwordStatus.conditions)
        binding.passwordReqsLayout.setPresent(
            shouldPresentPasswordRequirements(
                binding.passwordInput.isFocused,
                binding.passwordInput.text?.toString(),
                passwordStatus,
            ),
        )
    }

    /**
     * Resets the coordinator's password first, so that state left from an earlier screen cannot
     * enable submit or show errors. Three consumers follow: a collector that refreshes the
     * requirements list, a focus listener, and a collector that toggles the inline error and the
     * submit button.
     */
    private fun collectPasswordState() {
        // Reset the password state
        loginViewModel.coordinator.updatePassword("", "")

        // Monitor changes in password text
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // Launched before the binding null check, so it is collected even when the binding is
            // missing; updatePasswordRequirementsUI then does nothing.
            loginViewModel.coordinator.passwordState.collect { passwordStatus ->
                updatePasswordRequirementsUI(passwordStatus)
            }
        }

        // early return if the fragment binding isn't initialized
        val binding = fragmentCreateAccountBinding ?: return

        // Tells the adapter the current focus and decides the inline error from the latest state.
        // For example, leaving the field with "abc" while passwordOk is false shows
        // PasswordInvalid, and entering the field again passes null, which hides the error while
        // the user types.
        binding.passwordInput.setOnFocusChangeListener { hasFocus ->
            passwordRequirementsAdapter.isPasswordFieldFocused = hasFocus
            // The value is cast to a nullable type, so the checks below use safe calls and treat a
            // missing state as not ok.
            val passwordState =
                loginViewModel.coordinator.passwordState.value as PasswordValidationResponse?
            if (passwordState?.passwordOk == true) {
                clearPasswordErrorView()
            } else if (binding.passwordInput.text.isNullOrBlank()) {
                clearPasswordErrorView()
            } else {
                // A null error type makes showPasswordErrorView hide the error instead of showing
                // text.
                val errorType = if (hasFocus) null else ServerErrorType.PasswordInvalid
                showPasswordErrorView(errorType)
            }

            // Same rule as updatePasswordRequirementsUI, but it uses the new focus value rather
            // than reading isFocused, which may not have changed yet inside the callback.
            binding.passwordReqsLayout.setPresent(
                shouldPresentPasswordRequirements(
                    hasFocus,
                    binding.passwordInput.text?.toString(),
                    passwordState,
                ),
            )
        }

        // A valid password clears the error at once. An invalid one shows an error only when the
        // field is unfocused and non-blank, so typing never flashes an error. The submit state is
        // recomputed on every emission.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.passwordState.collect { passwordStatus ->
                if (passwordStatus.passwordOk) {
                    clearPasswordErrorView()
                } else if (!binding.passwordInput.isFocused && !binding.passwordInput.text.isNullOrBlank()) {
                    showPasswordErrorView(ServerErrorType.PasswordInvalid)
                }
                updateSubmitButtonState()
            }
        }
    }

    /**
     * Sets the create button's loading spinner from each UI state, goes to the status screen on a
     * completed login, shows errors on failure and clears them otherwise.
     */
    private fun collectUiState(colorDrawableError: ColorDrawable) {
        // early return if binding is null
        val binding = fragmentCreateAccountBinding ?: return

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.uiState.collect { uiState ->
                binding.buttonCreateAccount.setLoading(uiState is LoginUiState.Loading)
                when (uiState) {
                    // Success also stands for "not signed in yet" (NeedsLogin), so only a
                    // completed sign-in goes on.
                    is LoginUiState.Success -> if (uiState.loginState is LoginState.LoggedIn) navigateToStatus()
                    is LoginUiState.Error -> {
                        // errorType is widened to Any so it can be type-checked: a ServerErrorType
                        // is turned into localized text and logged, and anything else is shown as
                        // its raw toString.
                        val error: Any = uiState.errorType
                        if (error is ServerErrorType) {
                            showErrorView(error)
                        } else {
                            showErrorView(error.toString())
                        }
                        // The error background is applied after the text, for both kinds of error.
                        binding.errorTv.background = colorDrawableError
                    }
                    else -> clearErrorView()
                }
            }
        }
    }

    /**
     * Both drawables are created once in onViewCreated and shared, so every background swap reuses
     * the same instances.
     */
    private fun collectEmailState(
        colorDrawableClear: ColorDrawable,
        colorDrawableError: ColorDrawable,
    ) {
        // Clears the coordinator's email; setupUsernameWatch has already done the same, so the
        // email state starts from empty whatever the call order.
        loginViewModel.coordinator.updateEmail("")

        // The reset above still runs when the binding is missing; only the listener and the
        // collector need it.
        val binding = fragmentCreateAccountBinding ?: return

        // Hides the inline email error and clears the banner background when the field gains
        // focus, holds a valid email, or is empty. In every other case only the banner background
        // turns to the error colour, and its text is left unchanged.
        binding.emailInput.setOnFocusChangeListener { hasFocus ->
            val emailState = loginViewModel.coordinator.emailState.value
            if (hasFocus || emailState is EmailValidationState.IsEmail || binding.emailInput.text.isNullOrBlank()) {
                binding.emailInput.setErrorVisible(false)
                binding.errorTv.background = colorDrawableClear
            } else {
                binding.errorTv.background = colorDrawableError
            }
        }

        // Only a valid email clears errors here; an invalid email shows nothing until focus leaves
        // or an error state arrives. Every emission re-evaluates submit.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.emailState.collect { emailState ->
                if (emailState is EmailValidationState.IsEmail) {
                    binding.emailInput.setErrorVisible(false)
                    binding.errorTv.background = colorDrawableClear
                }
                updateSubmitButtonState()
            }
        }
    }

    /**
     * Order matters: the text watchers are attached before the collectors reset email and
     * password, and the collectors run before the buttons are wired, so the state each button
     * reads is already current.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the view model's session for this page, using the referrer, open type and
        // referring page from the identity arguments.
        getIdentityArgs().let { loginViewModel.init(PageName.SELECTION_REGISTRATION_SCREEN, it.registrationReferrer, it.openType, it.referringPage) }
        setupUsernameWatch()
        setupPasswordWatch()
        // The colour is resolved against the current theme, so the error background follows the
        // theme in use.
        val backGroundColorError =
            ResourcesCompat.getColor(
                resources,
                R.color.identityErrorAlertBackground,
                requireContext().theme,
            )
        // Transparent is the "no error" background that the email handlers switch back to.
        val colorDrawableClear = ColorDrawable(Color.TRANSPARENT)
        val colorDrawableError = ColorDrawable(backGroundColorError)

        // Starts collecting email, password, UI and VPPA state; each of these paths ends in
        // updateSubmitButtonState.
        collectEmailState(colorDrawableClear, colorDrawableError)
        collectPasswordState()
        collectUiState(colorDrawableError)
        collectVPPAState()

        // Wires click handlers and view setup; views missing from the inflated layout are skipped
        // by each helper's null check.
        setupSignUpButton()
        setupGoogleContinueButton()
        setupFacebookContinueButton()
        setupAppleButton()
        setupAcknowledgeText()
        setupWhatsIncludedText()
        setupAcknowledgementCheckbox()
        setupValuePropUI()
        setupVPPAView()

        setupCreateAccountWithEmailButton()
        setupLoginButton()
        setupViewsAccessibility()

        // Third-party results are collected after the buttons exist, so onAuthStateCollected can
        // find a button to show or hide loading on.
        collectSocialAuthStates()

        fragmentCreateAccountBinding?.let { binding ->
            setupPasswordVisibilityCheck(
                binding.showPasswordIcon,
                binding.showPasswordTv,
                binding.passwordInput,
            ) { isVisible ->
                val clickLocation = if (isVisible) {
                    // Logs which way the password visibility was toggled, using the flow type.
                    ClickLocation.SHOW_PASSWORD
                } else {
                    ClickLocation.HIDE_PASSWORD
                }
                loginViewModel.sendClickEvent(clickLocation, authenticationFlowType)
            }
            // Need to enable error view for text input
            binding.emailInput.setErrorEnabled(true)
            binding.passwordInput.setErrorEnabled(true)
            // Gives the requirements list its layout manager and the adapter that
            // updatePasswordRequirementsUI fills.
            binding.passwordReqsLayout.layoutManager = LinearLayoutManager(requireContext())
            binding.passwordReqsLayout.adapter = passwordRequirementsAdapter
            // Starts the button out of its loading state; collectUiState later sets it from the UI
            // state.
            binding.buttonCreateAccount.setLoading(false)

            binding.closeButton.setOnClickListener {
                // CLOSE_BUTTON tells close that the user dismissed the screen, unlike the
                // AUTOMATIC close used after a login.
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }

        // React to errors posted to the SavedStateHandle of the current back stack entry
        findNavController()
            .currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<ServerErrorType>("ErrorType")
            ?.observe(viewLifecycleOwner) { errorType ->
                showErrorView(errorType)
                // An error passed back under the "ErrorType" key shows in the banner and disables
                // submit; the next email, password, checkbox or VPPA change recomputes the button.
                fragmentCreateAccountBinding?.errorTv?.background = colorDrawableError
                fragmentCreateAccountBinding?.buttonCreateAccount?.isEnabled = false
            }

        // Sent last, after all views and collectors are ready.
        loginViewModel.sendPageLoaded()
    }

    /**
     * Clears the email, then pushes every edit to the coordinator, which produces the emailState
     * collected in collectEmailState.
     */
    private fun setupUsernameWatch() {
        loginViewModel.coordinator.updateEmail("")
        val binding = fragmentCreateAccountBinding ?: return
        binding.emailInput.doAfterTextChanged { text ->
            val username = text.toStringOrEmpty()
            loginViewModel.coordinator.updateEmail(username)
        }
    }

    /**
     * Adds the terms and privacy links to the checkbox label. A clicked URL is matched against the
     * configured URLs ignoring case, and only those two matches send an event.
     */
    private fun setupAcknowledgeText() {
        val checkbox = fragmentCreateAccountBinding?.iUnderstandCheckbox ?: return
        val label = checkbox.label ?: return

        label.addPrivacyAndTermsLinks(linksConfig) { clickableSpanUrl ->
            if (clickableSpanUrl.equals(linksConfig.terms, true)) {
                loginViewModel.sendClickEvent(
                    ClickLocation.CREATE_ACCOUNT_TERMS,
                    authenticationFlowType,
                )
            } else if (clickableSpanUrl.equals(linksConfig.privacy, true)) {
                loginViewModel.sendClickEvent(
                    ClickLocation.CREATE_ACCOUNT_PRIVACY,
                    authenticationFlowType,
                )
            }
        }
    }

    /**
     * Unlike most events here, this one is sent without the flow type. safeNavOperation wraps the
     * navigation to the what's-included screen.
     */
    private fun setupWhatsIncludedText() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.whatsIncludedTv?.apply {
            setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_WHATS_INCLUDED)
                safeNavOperation {
                    navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToWhatsIncludedFragment())
                }
            }
        }
    }

    /**
     * Every toggle, on or off, sends the same event and then recomputes submit, since the checkbox
     * is one of the four conditions for it.
     */
    private fun setupAcknowledgementCheckbox() {
        fragmentCreateAccountBinding?.iUnderstandCheckbox?.setOnCheckedChangeListener { _, _ ->
            loginViewModel.sendClickEvent(
                ClickLocation.CREATE_ACCOUNT_UNDERSTAND_CHECK,
                authenticationFlowType,
            )
            updateSubmitButtonState()
        }
    }

    /**
     * The view model is passed twice, filling two parameters of the VPPA view's setup, with the
     * click locations for the view and its link.
     */
    private fun setupVPPAView() {
        val vppaView = fragmentCreateAccountBinding?.vppaView ?: return
        vppaView.setup(
            loginViewModel,
            loginViewModel,
            ClickLocation.CREATE_ACCOUNT_VPPA,
            ClickLocation.CREATE_ACCOUNT_VPPA_LINK,
            authenticationFlowType,
            linksConfig,
        )
    }

    /**
     * Runs only when first-party data input is enabled. It pairs the first three value_props
     * strings with three images. zip stops at the shorter list, so two strings give two rows, and
     * with no strings the list is hidden.
     */
    private fun setupValuePropUI() {
        if (!loginViewModel.isFirstPartyDataInputEnabled) return

        val binding = fragmentCreateAccountBinding ?: return
        binding.valuePropRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.valuePropRecyclerView.adapter = valuePropAdapter

        val titles = resources.getStringArray(R.array.value_props).take(3)
        val imageResIds = listOf(
            R.drawable.identity_value_prop_1,
            R.drawable.identity_value_prop_2,
            R.drawable.identity_value_prop_3,
        )

        val valueProps = titles.zip(imageResIds).map { (title, imageResId) ->
            ValueProp(imageResId, title)
        }
        valuePropAdapter.submitList(valueProps)
        binding.valuePropRecyclerView.setPresent(valueProps.isNotEmpty())
    }

    /**
     * Logs the continue-with-email click and moves to the email registration screen.
     */
    private fun setupCreateAccountWithEmailButton() {
        val button = fragmentCreateAccountBinding?.createProfileWithEmail ?: return
        button.setOnClickListener {
            loginViewModel.sendClickEvent(
                ClickLocation.SELECTION_REGISTRATION_SCREEN_CONTINUE_WITH_EMAIL_BUTTON,
                authenticationFlowType,
            )
            safeNavOperation {
                navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToCreateAccountWithEmailFragment())
            }
        }
    }

    /**
     * Each password edit sends the email text along with the password to updatePassword. Editing
     * only the email does not send a new password update.
     */
    private fun setupPasswordWatch() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.passwordInput.doAfterTextChanged { editable ->
            val password = editable.toStringOrEmpty()
            val email = binding.emailInput.text.toString()
            loginViewModel.coordinator.updatePassword(password, email)
        }
    }

    /**
     * Shows loading at once, then registers only if the email is valid, the password is ok and the
     * checkbox is checked. These are three of the four conditions in updateSubmitButtonState.
     */
    private fun setupSignUpButton() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.buttonCreateAccount.setOnClickListener {
            loginViewModel.sendClickEvent(
                ClickLocation.CREATE_ACCOUNT_BUTTON,
                authenticationFlowType,
            )
            binding.buttonCreateAccount.setLoading(true)

            val emailValid =
                loginViewModel.coordinator.emailState.value is EmailValidationState.IsEmail
            val passwordValid =
                loginViewModel.coordinator.passwordState.value.passwordOk
            val iUnderstandChecked = binding.iUnderstandCheckbox.isChecked

            // The text is read from the fields at click time, not from coordinator state.
            if (emailValid && passwordValid && iUnderstandChecked) {
                val email = binding.emailInput.text.toString()
                val password = binding.passwordInput.text.toString()
                register(email, password)
            }
        }
    }

    /**
     * Each VPPA validity change recomputes submit, the fourth condition in
     * updateSubmitButtonState.
     */
    private fun collectVPPAState() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.isVPPAValidForSubmit.collect {
                updateSubmitButtonState()
            }
        }
    }

    /**
     * Runs in the activity's lifecycle scope, so registration continues after navigation destroys
     * this view. When register returns, the stored username and password are cleared; the outcome
     * reaches the screen through uiState.
     */
    private fun register(username: String, password: String) {
        activity?.lifecycleScope?.launchWhenCreated {
            loginViewModel.register(username, password)
            loginViewModel.updateUserName("")
            loginViewModel.updatePassword("")
        }
    }

    /**
     * Enables the button from the view model flag. On click it logs the event, starts the Facebook
     * login on the activity, then waits for the result and passes the token and email to
     * continueWithFacebook.
     */
    private fun setupFacebookContinueButton() {
        val facebookButton =
            fragmentCreateAccountBinding?.buttonContinueFacebook ?: return
        facebookButton.isEnabled = loginViewModel.isFacebookAuthenticationEnabled

        facebookButton.setOnClickListener {
            loginViewModel.sendClickEvent(
                ClickLocation.CONTINUE_WITH_FACEBOOK,
                authenticationFlowType,
            )
            // Needs a live activity to start the login; without one the click only logs the event.
            val activity = this.activity ?: return@setOnClickListener
            activity.beginLoginToFacebook()
            finishFacebookLoginToForgeRock { token, facebookAuthData ->
                loginViewModel.continueWithFacebook(
                    token,
                    facebookAuthData.email,
                )
            }
        }
    }

    /**
     * Waits on the activity scope once it is started, reads the token through the view model's
     * callback manager, then loads profile data using the current access token. checkNotNull
     * throws when no token is present; that error, like any other, is only logged, and no UI is
     * shown.
     */
    private fun finishFacebookLoginToForgeRock(
        onCredential: suspend (String, FacebookAuthData) -> Unit,
    ) {
        activity?.lifecycleScope?.launchWhenStarted {
            try {
                val token = getFacebookToken(loginViewModel.callbackManager)
                val authData = getFacebookAuthData(checkNotNull(AccessToken.getCurrentAccessToken()))
                onCredential(token, authData)
            } catch (e: Exception) {
                Log.e("Facebook Error", e.toString())
            }
        }
    }

    /**
     * Assigned only in setupGoogleContinueButton, before the button is wired, and read only there.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest

    /**
     * Builds the One Tap client and request from the activity and the Google config, then enables
     * the button from the flag and hands both to the shared helper. The first lambda logs the
     * click, and the last forwards idToken and email to continueWithGoogle.
     */
    private fun setupGoogleContinueButton() {
        val activity = this.activity ?: return
        val googleConfig = authenticationConfig.google

        oneTapClient = Identity.getSignInClient(activity)
        signInRequest = createGoogleBeginSignInRequest(googleConfig)

        fragmentCreateAccountBinding?.buttonContinueGoogle?.let { button ->
            button.isEnabled = loginViewModel.isGoogleAuthenticationEnabled
            setupGoogleContinueButton(
                this,
                activity,
                oneTapClient,
                googleConfig,
                signInRequest,
                button,
                {
                    loginViewModel.sendClickEvent(
                        ClickLocation.CONTINUE_WITH_GOOGLE,
                        authenticationFlowType,
                    )
                },
            ) { idToken, email ->
                loginViewModel.continueWithGoogle(idToken, email)
            }
        }
    }

    /**
     * Detaches both adapters first, so the fragment-scoped adapters do not keep the destroyed
     * RecyclerViews alive.
     */
    override fun onDestroyView() {
        // Ensure we're not going to hang on to the recyclerview
        fragmentCreateAccountBinding?.passwordReqsLayout?.adapter = null
        fragmentCreateAccountBinding?.valuePropRecyclerView?.adapter = null

        // Destroy the view binding
        fragmentCreateAccountBinding = null
        super.onDestroyView()
    }

    /**
     * Used when third-party sign-in finds no profile: the provider's token, email and type go to
     * the registration confirmation screen.
     */
    private fun navigateToConfirmationScreen(
        token: String,
        email: String,
        thirdPartyType: ThirdPartyType,
    ) {
        safeNavOperation {
            navigate(
                CreateAccountFragmentDirections.actionCreateAccountFragmentToRegistrationConfirmationFragment(
                    token,
                    email,
                    thirdPartyType,
                ),
            )
        }
    }

    /**
     * Reached from collectUiState only when the login state is LoggedIn.
     */
    internal fun navigateToStatus() {
        safeNavOperation {
            navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToRegisterStatusFragment())
        }
    }

    /**
     * Hides and empties the banner and the inline email error; the password error is handled
     * separately.
     */
    internal fun clearErrorView() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.errorTv.isVisible = false
        binding.errorTv.text = ""
        binding.emailInput.setErrorVisible(false)
    }

    /**
     * An InvalidEmail error shows inline on the email field, and all other errors show in the
     * banner. If the email error carries a status, it is logged under the email verification
     * system with that status; otherwise it is logged under IDM with none.
     */
    private fun showErrorView(serverErrorType: ServerErrorType) {
        val errorText = getErrorText(serverErrorType, resources)
        if (serverErrorType is ServerErrorType.InvalidEmail) {
            showEmailErrorView(errorText)
        } else {
            showErrorView(errorText)
        }

        val error = if (serverErrorType is ServerErrorType.InvalidEmail &&
            serverErrorType.zeroBounceStatus != null
        ) {
            Pair(ErrorSystem.BRITE_VERIFY, serverErrorType.zeroBounceStatus)
        } else {
            Pair(ErrorSystem.IDM, null)
        }

        loginViewModel.logError(errorText, ErrorType.REGISTRATION, error.first, error.second)
    }

    /**
     * Showing a banner hides the inline email error, so both never show at once.
     */
    private fun showErrorView(errorString: String) {
        val binding = fragmentCreateAccountBinding ?: return
        binding.errorTv.isVisible = true
        binding.errorTv.text = errorString
        binding.emailInput.setErrorVisible(false)
    }

    private fun showEmailErrorView(errorString: String) {
        val binding = fragmentCreateAccountBinding ?: return
        binding.emailInput.setErrorMessage(errorString)
        binding.emailInput.setErrorVisible(true)
    }

    internal fun clearPasswordErrorView() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.passwordInput.setErrorVisible(false)
    }

    /**
     * A null error only hides the password error. When shouldIgnoreError rejects the text, nothing
     * changes and nothing is logged; otherwise the error is logged and then shown.
     */
    internal fun showPasswordErrorView(errorType: ServerErrorType?) {
        val binding = fragmentCreateAccountBinding ?: return

        if (errorType == null) {
            binding.passwordInput.setErrorVisible(false)
            return
        }

        val errorText = getErrorText(errorType, resources)
        if (binding.passwordInput.shouldIgnoreError(errorText)) return

        loginViewModel.logError(errorText, ErrorType.REGISTRATION, ErrorSystem.IDM)
        binding.passwordInput.setErrorMessage(errorText)
        binding.passwordInput.setErrorVisible(true)
    }

    /**
     * For example, a focused field gives true; an unfocused field holding "abc" that fails
     * validation gives true; an unfocused blank field or a valid password gives false.
     */
    private fun shouldPresentPasswordRequirements(
        passwordFieldHasFocus: Boolean,
        currentPassword: String?,
        passwordResponse: PasswordValidationResponse?,
    ): Boolean {
        return passwordFieldHasFocus || (!currentPassword.isNullOrBlank() && passwordResponse?.passwordOk != true)
    }

    /**
     * Called from every email, password and VPPA emission and every checkbox change, so any change
     * re-evaluates all four conditions.
     */
    internal fun updateSubmitButtonState() {
        val binding = fragmentCreateAccountBinding ?: return
        // Submit needs all four: a valid password, a valid email, the acknowledgement checked, and
        // a valid VPPA state.
        val isEnabled = loginViewModel.coordinator.passwordState.value.passwordOk &&
            loginViewModel.coordinator.emailState.value is EmailValidationState.IsEmail &&
            binding.iUnderstandCheckbox.isChecked &&
            loginViewModel.isVPPAValidForSubmit.value

        binding.buttonCreateAccount.isEnabled = isEnabled
    }

    /**
     * Logs the event and goes to the login screen for users who already have a profile.
     */
    private fun setupLoginButton() {
        val loginButton = fragmentCreateAccountBinding?.alreadyHaveProfileLink ?: return
        loginButton.setOnClickListener {
            loginViewModel.sendClickEvent(
                ClickLocation.CREATE_ACCOUNT_LOGIN,
                authenticationFlowType,
            )
            safeNavOperation {
                navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToLoginFragment())
            }
        }
    }

    /**
     * Gives headings, links, buttons and the error banner their accessibility roles. When touch
     * exploration is on, the password hint is cleared; with no context that step is skipped.
     */
    private fun setupViewsAccessibility() {
        val binding = fragmentCreateAccountBinding ?: return
        binding.createAccountBriefTv.setAccessibilityRole(ViewRole.Heading)
        binding.whatsIncludedTv.setAccessibilityRole(ViewRole.Link)
        binding.buttonContinueGoogle.setAccessibilityRole(ViewRole.Button)
        binding.buttonContinueFacebook.setAccessibilityRole(ViewRole.Button)
        binding.buttonContinueApple.setAccessibilityRole(ViewRole.Button)
        binding.alreadyHaveProfileLink.setAccessibilityRole(ViewRole.Link)
        binding.errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

        val ctx = context ?: return
        if (ctx.isTouchExplorationEnabled()) {
            binding.passwordInput.hint = ""
        }
    }

    /**
     * Three separate collectors, one per provider, all send their results to onAuthStateCollected
     * with that provider's type.
     */
    private fun collectSocialAuthStates() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.googleState.collect { state ->
                onAuthStateCollected(ThirdPartyType.GOOGLE, state)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.facebookState.collect { state ->
                onAuthStateCollected(ThirdPartyType.FACEBOOK, state)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.appleState.collect { state ->
                onAuthStateCollected(ThirdPartyType.APPLE, state)
            }
        }
    }

    /**
     * Defines common behavior for SSO flows.
     *
     * @param signInType One of three supported SSO types
     * @param state The login state returned from the Coordinator
     *        ([ThirdPartyAuthenticationCoordinator])
     */
    internal fun onAuthStateCollected(signInType: ThirdPartyType, state: State<Profile, ThirdPartyAuthError>) {
        val binding = fragmentCreateAccountBinding

        // The when covers every provider type, so each has a button to show loading on; a missing
        // view leaves it null and the loading step is skipped.
        val signInButton = when (signInType) {
            ThirdPartyType.GOOGLE -> binding?.buttonContinueGoogle
            ThirdPartyType.FACEBOOK -> binding?.buttonContinueFacebook
            ThirdPartyType.APPLE -> binding?.buttonContinueApple
        }

        // Loading shows only on the button of the provider whose state changed.
        signInButton?.setLoading(state is State.Loading)
        when (state) {
            is State.Success<*> -> {
                // Success carries a star-projected type, so the data is cast to Profile before it
                // is used.
                val profile = state.data as Profile
                onUserLoggedIn(profile)
            }

            is State.Error -> {
                val error = state.error
                when (error) {
                    is ThirdPartyAuthError.ProfileNotFound ->
                        navigateToConfirmationScreen(error.token, error.email, signInType)

                    is ThirdPartyAuthError.ServerError -> {
                        // Handle server error state
                        error.serverErrorType?.let { serverErrorType ->
                            showErrorView(serverErrorType)
                        }
                    }
                }
            }

            else -> { // In progress
            }
        }
    }

    /**
     * For example, with first-party input enabled and a profile that isComplete rejects, the
     * complete-profile screen opens; with the flag off, or a complete profile, the flow closes
     * automatically.
     */
    private fun onUserLoggedIn(profile: Profile) {
        // With first party data input enabled, an incomplete profile is sent on to be completed
        // instead of closing.
        val isIncompleteProfilesEnabled = loginViewModel.isFirstPartyDataInputEnabled
        // Completeness is checked only against the DataInputFieldConfiguration entries in the
        // first-party configuration.
        val isProfileComplete = profile.isComplete(
            loginViewModel.firstPartyDataConfiguration.filterIsInstance<DataInputFieldConfiguration>(),
        )

        if (!isIncompleteProfilesEnabled || isProfileComplete) {
            close(CloseOrigin.AUTOMATIC)
        } else {
            safeNavOperation {
                navigate(CreateAccountFragmentDirections.actionCreateAccountFragmentToCompleteProfileFragment())
            }
        }
    }

    companion object
}
