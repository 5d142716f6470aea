/*
 * Runs the log in screen: it takes an email and password, checks them through the shared view
 * model's coordinator, and starts either a credential login or a Google, Facebook or Apple
 * sign-in. onViewCreated first sets up the input watchers and button listeners, then starts
 * coroutines that collect the coordinator's flows and update the views through the binding.
 * Success from any sign-in path goes to onUserLoggedIn, which opens the first-party data screen or
 * closes the flow. Errors go through showErrorView or showPasswordErrorView, which show the
 * message, log it through the view model and skip a banner message that is already showing.
 */
package com.cylara.identity.android.fragments

import com.cylara.identity.coordinators.EmailValidationStateLogin
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.model.DataInputFieldConfiguration

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.auth.apple.setupAppleWebViewDialog
import com.cylara.identity.android.auth.facebook.getFacebookToken
import com.cylara.identity.android.auth.google.createGoogleBeginSignInRequest
import com.cylara.identity.android.auth.google.setupGoogleContinueButton
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentLoginBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.beginLoginToFacebook
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.isTouchExplorationEnabled
import com.cylara.identity.android.ext.isValidPassword
import com.cylara.identity.android.ext.isValidUsername
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.ext.shouldIgnoreError
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.ThirdPartyAuthError
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.isComplete
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.LoginViewModelInterface
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * <h1>Log In Screen</h1>
 *
 * This screen is responsible allowing users to enter their credentials
 * to log in the app. In order to fulfill other business rules, this screen
 * will navigate to other screens after log in is successful.
 */
internal class LoginFragment :
    Fragment(),
    NavScreen by DefaultNavScreen(R.id.loginFragment),
    IdentityScope {

    /**
     * Set in onCreateView and nulled in onDestroyView; every use goes through ?. or an early
     * return, so calls made after the view is gone do nothing.
     */
    internal var fragmentLoginBinding: FragmentLoginBinding? = null
    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so its state outlives
     * this fragment's view and is shared with other fragments of that activity.
     */
    internal val loginViewModel: LoginViewModelInterface by sharedViewModel<LoginViewModel>()
    private val authenticationConfig: AuthenticationConfig by inject()
    private val linksConfig: LinksConfig by inject()
    /**
     * Both lateinit fields are assigned only in setupGoogleContinueButton, and only when an
     * activity is attached; reading them before that throws.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest

    /**
     * Passed with click events and to the VPPA view so analytics can tell this flow apart; it
     * never changes on this screen.
     */
    private val authenticationFlowType: AuthenticationFlowType = AuthenticationFlowType.LOGIN

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        fragmentLoginBinding = FragmentLoginBinding.inflate(inflater, container, false)
        return fragmentLoginBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model learns the page and the referral arguments before any listener or
        // collector can send it events.
        getIdentityArgs().let { loginViewModel.init(PageName.LOGIN, it.registrationReferrer, it.openType, it.referringPage) }

        // The watchers and listeners are attached before the collectors start, so the first
        // emitted states find the views already wired.
        setupUsernameWatch()
        setupPasswordWatch()
        setupLogInButton()
        setupGoogleContinueButton()
        setupFacebookContinueButton()
        setupAppleButton()
        setupVPPACheckbox()
        setupForgotPassword()
        setupCreateProfileButton()
        setupViewsAccessibility()

        fragmentLoginBinding?.apply {
            // The callback gets the new visibility and sends a SHOW_PASSWORD or HIDE_PASSWORD
            // click event with this screen's flow type.
            setupPasswordVisibilityCheck(showPasswordIcon, showPasswordTv, passwordInput) { isShown ->
                val location = if (isShown) ClickLocation.SHOW_PASSWORD else ClickLocation.HIDE_PASSWORD
                loginViewModel.sendClickEvent(location, authenticationFlowType)
            }

            emailInput.setErrorEnabled(true)
            passwordInput.setErrorEnabled(true)

            // Accessibility focus starts on the close button when the screen opens.
            closeButton.requestAccessibilityFocus()
            closeButton.setOnClickListener {
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }

        // The colour is resolved against the current theme; the error drawable becomes the banner
        // background on a UiState error, and the clear drawable resets the email input's
        // background.
        val errorAlertBackgroundColor = ResourcesCompat.getColor(
            resources, R.color.identityErrorAlertBackground, requireContext().theme
        )
        val colorDrawableClear = ColorDrawable(Color.TRANSPARENT)
        val colorDrawableError = ColorDrawable(errorAlertBackgroundColor)

        // These collectors run in the view lifecycle's scope with launchWhenCreated, so they are
        // cancelled when the view is destroyed. They reach the views through the binding, which is
        // null after onDestroyView, or through one captured at launch.
        collectEmailState(colorDrawableClear)
        collectPasswordState()
        collectSubmitButtonState()
        collectUiState(colorDrawableError)
        collectSocialAuthStates()

        // Sent last, after every listener and collector is in place.
        loginViewModel.sendPageLoaded()
    }

    /** Apple Authentication */

    private fun setupAppleButton() {
        fragmentLoginBinding?.buttonContinueApple?.apply {
            // Read once at setup; a later change in the view model does not re-enable or disable
            // the button.
            isEnabled = loginViewModel.isAppleAuthenticationEnabled
            setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_APPLE, authenticationFlowType)
                // The dialog's second callback value is ignored; only the authorization code
                // reaches the view model.
                setupAppleWebViewDialog(
                    authConfig = authenticationConfig.apple,
                    fragment = this@LoginFragment,
                    onComplete = { authCode, _ -> loginViewModel.continueWithApple(authCode) }
                )
            }
        }
    }

    /** VPPA Checkbox */

    private fun setupVPPACheckbox() {
        // The view model serves as both the VPPA state and the dispatcher for checkbox and link
        // clicks.
        fragmentLoginBinding?.vppaView?.setup(
            identityVPPA = loginViewModel,
            dispatcher = loginViewModel,
            checkClickLocation = ClickLocation.LOGIN_SCREEN_VPPA_CHECKBOX,
            linkClickLocation = ClickLocation.LOGIN_SCREEN_VPPA_LINK,
            eventInterface = authenticationFlowType,
            linksConfig = linksConfig
        )
    }

    /** Email */

    private fun setupEmailFocusListener(colorDrawableClear: ColorDrawable) {
        fragmentLoginBinding?.apply {
            // Acts only when the field gains focus; losing focus leaves the error state as it was.
            emailInput.setOnFocusChangeListener { hasFocus ->
                if (hasFocus) {
                    emailInput.background = colorDrawableClear
                    clearErrorView()
                }
            }
        }
    }

    private fun collectEmailState(colorDrawableClear: ColorDrawable) {
        // Pushes an empty email to the coordinator before collection starts, so the flow is
        // evaluated for an empty field.
        loginViewModel.coordinator.updateEmailLogin("")
        setupEmailFocusListener(colorDrawableClear)
        // The binding is captured for the collector; with no binding, no collector is started.
        val binding = fragmentLoginBinding ?: return
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.emailStateLogin.collect { isEmailValid ->
                if (isEmailValid == EmailValidationStateLogin.IsEmail) {
                    binding.emailInput.background = colorDrawableClear
                    clearErrorView()
                } else {
                    showUsernameInputError()
                }
            }
        }
    }

    /** Password */

    private fun setupPasswordFocusListener() {
        fragmentLoginBinding?.apply {
            passwordInput.setOnFocusChangeListener { hasFocus ->
                when (loginViewModel.coordinator.passwordStateLogin.value.passwordOk) {
                    true -> clearPasswordErrorView()
                    false -> when (passwordInput.text.isNullOrBlank()) {
                        true -> clearPasswordErrorView()
                        false -> {
                            val serverError = when (hasFocus) {
                                true -> null
                                false -> ServerErrorType.PasswordInvalid
                            }
                            showPasswordErrorView(serverError)
                        }
                    }
                }
            }
        }
    }

    private fun collectPasswordState() {
        // Resets the coordinator's password and email to empty before the focus listener and
        // collector are attached.
        loginViewModel.coordinator.updatePasswordLogin("", "")
        setupPasswordFocusListener()

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.passwordStateLogin.collect { passwordState ->
                if (passwordState.passwordOk) {
                    clearPasswordErrorView()
                }
            }
        }
    }

    /** Submit Button */

    private fun collectSubmitButtonState() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // The login button's enabled state follows the view model's flow for as long as the
            // view is alive.
            loginViewModel.isSubmitButtonEnabled.collect { isEnabled ->
                fragmentLoginBinding?.buttonLogin?.isEnabled = isEnabled
            }
        }
    }

    /** Validation Watchers */

    private fun setupUsernameWatch() {
        // Pushes an empty email before the text watcher is attached.
        loginViewModel.coordinator.updateEmailLogin("")
        // Each email edit updates the email state and also re-sends the current password with the
        // new email.
        fragmentLoginBinding?.emailInput?.doAfterTextChanged {
            loginViewModel.coordinator.updateEmailLogin(it.toStringOrEmpty())
            // Inside this lambda it is still the outer Editable, the new email text, because the
            // inner parameter is named binding.
            fragmentLoginBinding?.let { binding -> loginViewModel.coordinator.updatePasswordLogin("${binding.passwordInput.text}", it.toStringOrEmpty()) }
        }
    }

    private fun setupPasswordWatch() {
        val binding = fragmentLoginBinding ?: return
        binding.passwordInput.doAfterTextChanged {
            // The current email text is passed along with the password so the coordinator can
            // check the password against it. Editing the email re-runs this check as well.
            loginViewModel.coordinator.updatePasswordLogin(it.toStringOrEmpty(), "${binding.emailInput.text}")
        }
    }

    /** UI actions */

    private fun collectUiState(colorDrawableError: ColorDrawable) {
        val binding = fragmentLoginBinding ?: return
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.uiState.collect { uiState ->
                binding.buttonLogin.setLoading(uiState is LoginUiState.Loading)
                when (uiState) {
                    is LoginUiState.Success -> (uiState.loginState as? LoginState.LoggedIn)?.let { onUserLoggedIn(it.profile) }
                    is LoginUiState.Error -> {
                        // The banner background is set to the error colour on every error before
                        // the message is shown.
                        binding.errorTv.background = colorDrawableError
                        showErrorView(uiState.errorType)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun collectSocialAuthStates() {
        // collect suspends until its flow ends, so each provider's flow gets its own coroutine and
        // all three are collected at once.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.googleState.collect {
                onAuthStateCollected(ThirdPartyType.GOOGLE, it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.facebookState.collect {
                onAuthStateCollected(ThirdPartyType.FACEBOOK, it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.appleState.collect {
                onAuthStateCollected(ThirdPartyType.APPLE, it)
            }
        }
    }

    internal fun onAuthStateCollected(signInType: ThirdPartyType, state: State<Profile, ThirdPartyAuthError>) {
        // The when picks the provider's button, or null once the binding is gone; loading shows
        // only while the state is Loading.
        when (signInType) {
            ThirdPartyType.GOOGLE -> fragmentLoginBinding?.buttonContinueGoogle
            ThirdPartyType.FACEBOOK -> fragmentLoginBinding?.buttonContinueFacebook
            ThirdPartyType.APPLE -> fragmentLoginBinding?.buttonContinueApple
        }?.setLoading(state is State.Loading)

        when (state) {
            is State.Success -> onUserLoggedIn(state.data)
            is State.Error -> {
                // Only server errors that carry a serverErrorType are shown; every other
                // third-party error leaves the screen unchanged.
                when (val error = state.error) {
                    is ThirdPartyAuthError.ServerError ->
                        error.serverErrorType?.let { showErrorView(it) }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }

    private fun setupLogInButton() {
        val binding = fragmentLoginBinding ?: return
        binding.buttonLogin.setOnClickListener {
            // This click event is sent without the flow type argument, unlike the social buttons.
            loginViewModel.sendClickEvent(ClickLocation.LOGIN_BUTTON)
            binding.buttonLogin.setLoading(true)
            val username = "${binding.emailInput.text}"
            val password = "${binding.passwordInput.text}"

            // The request is sent only when both the username and password checks pass.
            if (username.isValidUsername() && password.isValidPassword()) {
                login(username, password)
            }
        }
    }

    private fun login(username: String, password: String) {
        // Runs in the activity's lifecycle scope, so the login keeps going if this fragment's view
        // is destroyed during the call; once login returns, the view model's stored username and
        // password are set to empty.
        activity?.lifecycleScope?.launchWhenCreated {
            loginViewModel.login(username, password)
            loginViewModel.updateUserName("")
            loginViewModel.updatePassword("")
        }
    }

    /** Facebook Authentication */

    private fun setupFacebookContinueButton() {
        fragmentLoginBinding?.buttonContinueFacebook?.apply {
            isEnabled = loginViewModel.isFacebookAuthenticationEnabled
            setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_FACEBOOK, authenticationFlowType)
                // The handler stops if no activity is attached or if beginLoginToFacebook yields
                // null; otherwise it waits for the token.
                activity?.beginLoginToFacebook() ?: return@setOnClickListener
                activity?.finishFacebookLoginToForgeRock(onCredential = { loginResult ->
                    loginViewModel.continueWithFacebook(loginResult)
                })
            }
        }
    }

    /**
     * Declared inside the fragment so the activity extension can reach loginViewModel's callback
     * manager. The work runs in the activity's scope while it is started; getFacebookToken gives
     * the token string, and any exception is logged, with onCredential never called.
     */
    fun FragmentActivity.finishFacebookLoginToForgeRock(
        onCredential: (credentials: String) -> Unit
    ) {
        lifecycleScope.launchWhenStarted {
            try {
                val loginResult = getFacebookToken(loginViewModel.callbackManager)
                onCredential(loginResult)
            } catch (ex: Exception) {
                Log.e("Facebook Error", ex.toString())
            }
        }
    }

    /** Google Sign In */

    private fun setupGoogleContinueButton() {
        // With no attached activity, the one-tap client, the request and the button listener are
        // not set up at all.
        activity?.let { activity ->
            val googleAuthenticationConfig = authenticationConfig.google
            oneTapClient = Identity.getSignInClient(activity)
            // The request is built from the Google part of the authentication config, the same
            // config passed to the button setup.
            signInRequest = createGoogleBeginSignInRequest(googleAuthenticationConfig)

            fragmentLoginBinding?.buttonContinueGoogle?.apply {
                isEnabled = loginViewModel.isGoogleAuthenticationEnabled
                setupGoogleContinueButton(
                    fragment = this@LoginFragment,
                    fragmentActivity = activity,
                    oneTapClient = oneTapClient,
                    authConfig = googleAuthenticationConfig,
                    signInRequest = signInRequest,
                    buttonContinueGoogle = this,
                    clickCallback = {
                        loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_GOOGLE, authenticationFlowType)
                    },
                    onCredentials = { idToken, _ ->
                        loginViewModel.continueWithGoogle(idToken)
                    }
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is nulled so later calls from listeners or the activity-scoped login find no
        // views and do nothing.
        fragmentLoginBinding = null
    }

    /* Error Handling */

    internal fun clearErrorView() {
        fragmentLoginBinding?.apply {
            // Emptying the text also resets showErrorView's duplicate check, so the same message
            // can be shown and logged again later.
            errorTv.visibility = View.GONE
            errorTv.text = ""
            emailInput.setErrorVisible(false)
        }
    }

    private fun showEmailErrorView(errorString: String) {
        fragmentLoginBinding?.emailInput?.apply {
            setErrorMessage(errorString)
            setErrorVisible(true)
        }
    }

    private fun showErrorView(serverErrorType: ServerErrorType) {
        val errorString = getErrorText(serverErrorType, resources)
        // An InvalidEmail error goes on the email input itself; every other type goes to the
        // banner above the form.
        val isErrorObvious = serverErrorType is ServerErrorType.InvalidEmail
        val shouldShowError = when (isErrorObvious) {
            true -> {
                showEmailErrorView(errorString)
                true
            }
            // The banner overload returns false when the same text is already showing or no
            // binding exists, and then nothing is logged; showing one server error twice in a row
            // logs it once.
            false -> showErrorView(errorString)
        }

        if (shouldShowError) {
            // if it is an obvious error
            // and we have a zeroBounceStatus that means
            // that it is a brite verify error everything else is assumed as idm
            val hasZeroBounceStatus = when (isErrorObvious) {
                // The cast holds because isErrorObvious is true only for InvalidEmail.
                true -> (serverErrorType as ServerErrorType.InvalidEmail).zeroBounceStatus != null
                false -> false
            }
            val errorSystem = when {
                isErrorObvious && hasZeroBounceStatus -> ErrorSystem.BRITE_VERIFY
                else -> ErrorSystem.IDM
            }
            loginViewModel.logError(
                description = errorString,
                errorType = ErrorType.SIGN_IN,
                errorSystem = errorSystem
            )
        }
    }

    private fun showErrorView(errorString: String): Boolean {
        fragmentLoginBinding?.apply {
            // Repeating the visible message is skipped, so it is neither announced nor counted as
            // newly shown.
            if (errorTv.text == errorString) return false

            errorTv.visibility = View.VISIBLE
            errorTv.text = errorString
            // Screen readers announce the new message even though focus does not move to it.
            errorTv.announceForAccessibility(errorString)
        } ?: return false

        return true
    }

    internal fun clearPasswordErrorView() {
        fragmentLoginBinding?.passwordInput?.setErrorVisible(false)
    }

    internal fun showPasswordErrorView(errorType: ServerErrorType?) {
        val binding = fragmentLoginBinding ?: return
        // A null type only hides the password error; nothing is logged.
        if (errorType == null) {
            binding.passwordInput.setErrorVisible(false)
            return
        }

        val errorString = getErrorText(errorType, resources)
        // The message is logged and shown only when the input's shouldIgnoreError returns false
        // for it.
        if (!binding.passwordInput.shouldIgnoreError(errorString)) {
            val (errorSystem, zeroBounceStatus) =
                if (errorType is ServerErrorType.InvalidEmail && errorType.zeroBounceStatus != null) {
                    ErrorSystem.BRITE_VERIFY to errorType.zeroBounceStatus
                } else {
                    ErrorSystem.IDM to null
                }
            loginViewModel.logError(
                description = errorString,
                errorType = ErrorType.SIGN_IN,
                errorSystem = errorSystem,
                zeroBounceStatus = zeroBounceStatus
            )
            binding.passwordInput.apply {
                setErrorMessage(errorString)
                setErrorVisible(true)
            }
            showPasswordInputError()
        }
    }

    internal fun showUsernameInputError() {
        fragmentLoginBinding?.emailInput?.setErrorVisible(true)
    }

    internal fun showPasswordInputError() {
        fragmentLoginBinding?.passwordInput?.setErrorVisible(true)
    }

    internal fun onUserLoggedIn(profile: Profile) {
        val isFirstPartyDataInputEnabled = loginViewModel.isFirstPartyDataInputEnabled
        // filterIsInstance keeps only the DataInputFieldConfiguration entries, and completeness is
        // checked against those fields alone.
        val isComplete = profile.isComplete(loginViewModel.firstPartyDataConfiguration.filterIsInstance<DataInputFieldConfiguration>())
        // The first-party data screen opens only when that input is enabled and the profile is
        // incomplete; in every other case the flow closes with an automatic close origin.
        if (isFirstPartyDataInputEnabled && !isComplete) {
            safeNavOperation { navigate(R.id.action_loginFragment_to_firstPartyDataFragment) }
        } else {
            close(CloseOrigin.AUTOMATIC)
        }
    }

    /*
     * When password reset is enabled we navigate to the Reset Password screen.
     * Otherwise, we link to the password reset webpage.
     */
    private fun setupForgotPassword() {
        fragmentLoginBinding?.forgotPasswordTv?.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LOGIN_FORGOT_PASSWORD)
            when (loginViewModel.isPasswordResetEnabled) {
                // Navigation goes through safeNavOperation, as every navigation on this screen
                // does.
                true -> safeNavOperation { navigate(R.id.action_loginFragment_to_forgotPasswordFragment) }
                false -> {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(linksConfig.resetPassword))
                    startActivity(intent)
                }
            }
        }
    }

    private fun setupCreateProfileButton() {
        fragmentLoginBinding?.dontHaveAccountLink?.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.LOGIN_CREATE_ACCOUNT)
            safeNavOperation { navigate(R.id.action_loginFragment_to_createProfileFragment) }
        }
    }

    /* Accessibility */

    private fun setupViewsAccessibility() {
        // Without a binding, neither the roles nor the hint change are applied.
        val binding = fragmentLoginBinding ?: return

        binding.closeButton.setAccessibilityRole(ViewRole.Button)
        binding.createAccountBriefTv.setAccessibilityRole(ViewRole.Heading)
        binding.buttonContinueGoogle.setAccessibilityRole(ViewRole.Button)
        binding.buttonContinueFacebook.setAccessibilityRole(ViewRole.Button)
        binding.buttonContinueApple.setAccessibilityRole(ViewRole.Button)
        binding.showPasswordTv.setAccessibilityRole(ViewRole.Button)
        binding.forgotPasswordTv.setAccessibilityRole(ViewRole.Link)
        binding.errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

        // The roles above are set even when no context is attached; only the hint step needs the
        // context.
        val context = context ?: return

        if (context.isTouchExplorationEnabled()) {
            // With touch exploration on, the password hint is cleared so screen readers do not
            // read it for the field.
            binding.passwordInput.hint = ""
        }
    }

    companion object
}
