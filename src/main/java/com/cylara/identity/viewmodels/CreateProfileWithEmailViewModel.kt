/*
 * Backs a create-profile form: email and password are held as mutable state flows, and every
 * change is forwarded to the injected login coordinator for validation. The coordinator's email,
 * password and UI state are exposed again, and a derived flow decides whether submit is enabled
 * from those results, the agreement checkbox and the VPPA validity. Registration and remote email
 * checks run as coroutines in the view model scope, and VPPA handling is detached when the view
 * model is cleared.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.coordinators.EmailValidationState
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.ext.and
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import com.cylara.identity.mparticle.params.OpenType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * Delegation makes calls such as isVPPAValidForSubmit and onVPPADetach resolve to the vppa
 * argument.
 */
class CreateProfileWithEmailViewModel(
    private val eventDispatcher: DefaultIdentityEventDispatcher,
    vppa: DefaultIdentityVPPA,
) : DataInputViewModel(DataInputPage.FIRST_PARTY_CREATE_PROFILE),
    IdentityEventDispatcher by eventDispatcher,
    IdentityVPPA by vppa {
    /**
     * Resolved lazily by Koin, but first touched during construction, because the
     * isSubmitButtonEnabled initializer reads emailState.
     */
    internal val loginCoordinator: LoginViewCoordinator by inject()

    /** The launch's referrer, open type and referring page go with every event of this screen. */
    fun init(registrationReferrer: String, openType: OpenType, referringPage: String) =
        eventDispatcher.init(registrationReferrer, openType, referringPage)

    /**
     * Passes a snapshot of each field's value at call time, so edits made afterwards do not change
     * a registration already launched.
     */
    fun register() {
        viewModelScope.launch {
            loginCoordinator.register(
                authenticationArguments,
                email.value,
                password.value,
                firstName.value,
                lastName.value,
                gender.value,
                yearOfBirth.value,
                zipCode.value,
                vppaCheckbox.value,
            )
        }
    }

    fun remoteEmailCheck() {
        viewModelScope.launch {
            loginCoordinator.remoteEmailCheck(email.value)
        }
    }

    /**
     * Each read returns the coordinator's flow, so this view model keeps no copy of the validation
     * state.
     */
    val emailState: StateFlow<EmailValidationState>
        get() = loginCoordinator.emailState

    val passwordState: StateFlow<PasswordValidationResponse>
        get() = loginCoordinator.passwordState

    val uiState
        get() = loginCoordinator.uiState

    // Hot StateFlow, immediately writeable and readable
    val email = MutableStateFlow("")

    // Hot StateFlow, immediately writeable and readable
    val password = MutableStateFlow("")

    /**
     * Starts unchecked, so submit stays disabled until the user checks the agreement.
     */
    val isAgreementChecked = MutableStateFlow(false)

    // Enabled when the email is valid, the password passes validation,
    // the agreement is checked and the VPPA state allows submitting
    val isSubmitButtonEnabled: StateFlow<Boolean> = emailState
        .map { it is EmailValidationState.IsEmail }
        .combine(
            isAgreementChecked.combine(passwordState) { isAgreed, response ->
                isAgreed && response.passwordOk
            },
            ::and,
        )
        .combine(isAgreementChecked, ::and)
        .combine(isVPPAValidForSubmit, ::and)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Runs after the property initializers above it, so email and password already exist; both
     * emit their initial empty strings at once, and the coordinator is updated with them at start.
     */
    init {
        email
            .onEach { loginCoordinator.updateEmail(it) }
            .launchIn(viewModelScope)
        // Pairing both fields reruns password validation on every email change as well as on every
        // password change.
        combine(email, password) { currentEmail, currentPassword -> currentEmail to currentPassword }
            .onEach { loginCoordinator.updatePassword(password = it.second, email = it.first) }
            .launchIn(viewModelScope)
    }

    /**
     * The parent's cleanup runs first, then VPPA handling is detached.
     */
    override fun onCleared() {
        super.onCleared()
        onVPPADetach()
    }
}
