/*
 * Backs the page where a user finishing sign-in through a third-party provider fills in profile
 * fields. The submit button is enabled only while the inherited form check, the agreement checkbox
 * and the VPPA check all hold. Each register method takes the provider's token and the current
 * field values and hands them to LoginViewCoordinator inside viewModelScope. The coordinator's
 * uiState is exposed unchanged for the screen to observe.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.ext.and
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ThirdPartyCreateProfileViewModel :
    DataInputViewModel(DataInputPage.THIRD_PARTY_CREATE_PROFILE),
    IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(),
    IdentityVPPA by DefaultIdentityVPPA() {
    /**
     * Performs the registration calls and owns the uiState that reports their progress.
     */
    private val coordinator = LoginViewCoordinator()

    /**
     * Starts false, so the submit button stays disabled until the screen sets this to true.
     */
    val isAgreementChecked = MutableStateFlow(false)

    val uiState = coordinator.uiState

    // Enabled only when the form, the agreement and the VPPA state are all valid
    val isSubmitButtonEnabled: Flow<Boolean> = combine(
        combine(isFormValid, isAgreementChecked, ::and),
        isVPPAValidForSubmit,
        ::and
    )

    override fun onCleared() {
        // Runs the base view model's cleanup before onVPPADetach from the delegated IdentityVPPA.
        super<DataInputViewModel>.onCleared()
        onVPPADetach()
    }

    /**
     * Field values are read once, when the coroutine starts, so edits made later are not sent; the
     * launch is cancelled if the view model is cleared first.
     */
    fun registerGoogle(idToken: String) {
        viewModelScope.launch {
            coordinator.registerGoogle(
                authParams = authenticationArguments,
                idToken = idToken,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                vppaOptIn = vppaCheckbox.value
            )
        }
    }

    fun registerFacebook(idToken: String) {
        viewModelScope.launch {
            coordinator.registerFacebook(
                authParams = authenticationArguments,
                idToken = idToken,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                vppaOptIn = vppaCheckbox.value
            )
        }
    }

    /**
     * Unlike Google and Facebook, Apple also forwards an email, which may be null and is passed
     * through unchanged.
     */
    fun registerApple(idToken: String, email: String?) {
        viewModelScope.launch {
            coordinator.registerApple(
                authParams = authenticationArguments,
                idToken = idToken,
                email = email,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                vppaOptIn = vppaCheckbox.value
            )
        }
    }
}
