/*
 * Backs a login and registration screen. It keeps the typed user name and password as state flows
 * and reads feature switches from remote config. Each sign-in, registration or email check is
 * handed to a coordinator inside viewModelScope. Every such call also passes
 * authenticationArguments and the current VPPA checkbox value, both from the IdentityVPPA
 * delegate. Analytics events go to the MParticle logger with the same arguments. The submit flag
 * joins the coordinator's email and password states with the delegate's VPPA validity.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.CallbackManager
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.EmailValidationStateLogin
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.ext.and
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * Page tracking and VPPA state come from default implementations created in the constructor, so
 * each ViewModel instance has its own delegate objects.
 */
class LoginViewModel(
    override val coordinator: LoginViewCoordinator,
    override val thirdPartyAuthCoordinator: ThirdPartyAuthCoordinator,
    private val eventLogger: MParticleLogger,
    override val callbackManager: CallbackManager
) : ViewModel(), IdentityKoinComponent, LoginViewModelInterface, IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(), IdentityVPPA by DefaultIdentityVPPA() {

    /**
     * Resolved through Koin only when first read; the lazy configuration properties below are its
     * only readers.
     */
    val remoteConfigDataSource: RemoteConfigDataSource by inject()
    /**
     * Declared as CharSequence, but the update methods only ever store Strings; both fields start
     * empty.
     */
    val userName: MutableStateFlow<CharSequence> = MutableStateFlow("")
    val password: MutableStateFlow<CharSequence> = MutableStateFlow("")

    /**
     * Runs the delegate's three-argument init first, then records the page name used by the
     * page-tracking delegate.
     */
    override fun init(pageName: PageName, registrationReferrer: String, openType: OpenType, referringPage: String) {
        init(registrationReferrer, openType, referringPage)
        setPage(pageName)
    }

    /**
     * Lazy delegates read remote config on first access, from the SDK's Koin application.
     */
    override val firstPartyDataConfiguration by lazy {
        remoteConfigDataSource.firstPartyDataInputConfiguration()
    }
    /**
     * Each flag is read once and cached for this ViewModel, so a remote config change made later
     * does not reach a screen that is already open.
     */
    override val isAppleAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isAppleAuthenticationEnabled()
    }
    override val isFacebookAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isFacebookAuthenticationEnabled()
    }

    override val isFirstPartyDataInputEnabled: Boolean by lazy {
        remoteConfigDataSource.isFirstPartyDataInputFlowEnabled()
    }

    override val isGoogleAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isGoogleAuthenticationEnabled()
    }

    override val isPasswordResetEnabled: Boolean by lazy {
        remoteConfigDataSource.isPasswordResetEnabled()
    }

    /**
     * Lets the VPPA delegate detach after the base cleanup; viewModelScope is cancelled when the
     * ViewModel is cleared, so launched calls still running stop.
     */
    override fun onCleared() {
        super.onCleared()
        onVPPADetach()
    }

    // Whitespace is stripped; input made only of whitespace keeps the current value.
    override fun updateUserName(userName: String) {
        // For example, " a b " becomes "ab", and "   " leaves the old value. Only the exact empty
        // string clears the flow, as when the field is emptied.
        val newInput =
            userName.filterNot { it.isWhitespace() }
        if ((newInput).isNotEmpty()) {
            this.userName.value = newInput
        } else if (userName == "") {
            this.userName.value = ""
        }
    }

    // Whitespace is stripped; input made only of whitespace keeps the current value.
    override fun updatePassword(password: String) {
        val newInput =
            password.filterNot { it.isWhitespace() }
        if ((newInput).isNotEmpty()) {
            this.password.value = newInput
        } else if (password == "") {
            this.password.value = ""
        }
    }

    /**
     * Returns at once; the suspend check runs in viewModelScope and its outcome is not read here.
     */
    override fun remoteEmailCheck(email: String) {
        viewModelScope.launch {
            coordinator.remoteEmailCheck(email)
        }
    }

    override fun login(email: String, password: String) {
        viewModelScope.launch {
            // vppaCheckbox.value is read when the coroutine runs, so it carries the checkbox state
            // at that moment.
            coordinator.login(email, password, authenticationArguments, vppaCheckbox.value)
        }
    }

    /**
     * Each provider method passes the provider's idToken and an email that may be null straight
     * through, with the same arguments and checkbox value as login.
     */
    override fun continueWithApple(idToken: String, email: String?) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithApple(
                    idToken,
                    email,
                    authenticationArguments,
                    vppaCheckbox.value
            )
        }
    }

    override fun continueWithFacebook(
            idToken: String,
            email: String?
    ) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithFacebook(
                    idToken,
                    email, authenticationArguments, vppaCheckbox.value)
        }
    }

    override fun continueWithGoogle(idToken: String, email: String?) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithGoogle(idToken, email, authenticationArguments, vppaCheckbox.value)
        }
    }

    override fun register(
            email: String,
            password: String
    ) {
        viewModelScope.launch {
            // Argument order differs from login here: authenticationArguments comes first and the
            // checkbox value is passed by name.
            coordinator.register(
                    authenticationArguments,
                    email,
                    password,
                    vppaOptIn = vppaCheckbox.value
            )
        }
    }

    override fun sendPageLoaded() {
        // Uses the same authenticationArguments as the auth calls, so page events share their
        // context.
        eventLogger.pageLoaded(authenticationArguments)
    }

    override fun logError(description: String, errorType: ErrorType, errorSystem: ErrorSystem, zeroBounceStatus: String?) {
        // zeroBounceStatus is optional and passed through unchanged.
        eventLogger.logError(authenticationArguments, description, errorType, errorSystem, zeroBounceStatus)
    }

    // Enabled once the email is recognised, the password passes validation and the VPPA state allows submitting.
    override val isSubmitButtonEnabled: StateFlow<Boolean> =
            combine(
                coordinator.emailStateLogin
                        .map {
                            // Only the IsEmail state counts; any other EmailValidationStateLogin
                            // maps to false.
                            it is EmailValidationStateLogin.IsEmail
                        },
                coordinator.passwordStateLogin
                        .map {
                            // The two booleans are joined with and, then with
                            // isVPPAValidForSubmit. The result is shared eagerly from construction
                            // with an initial value of false. Because combine waits for every
                            // source to emit, the button stays off until all three have produced a
                            // value.
                            it.passwordOk
                        },
                ::and
            )
                    .combine(isVPPAValidForSubmit, ::and)
                    .stateIn(
                        scope = viewModelScope,
                        started = SharingStarted.Eagerly,
                        initialValue = false
                    )
}
