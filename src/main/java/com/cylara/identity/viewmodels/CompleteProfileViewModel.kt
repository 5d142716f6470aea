/*
 * Builds an updated profile from the form fields, sends it to the repository and reports progress
 * through a state flow. The state starts as Idle, becomes Loading when save runs, then ends as
 * Success with the returned profile or as Error with whatever was thrown. Members such as profile,
 * firstName and authenticationArguments are inherited rather than declared here.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.model.FirstPartyDataInputField.BIRTH_YEAR
import com.cylara.identity.model.FirstPartyDataInputField.FIRST_NAME
import com.cylara.identity.model.FirstPartyDataInputField.GENDER
import com.cylara.identity.model.FirstPartyDataInputField.LAST_NAME
import com.cylara.identity.model.FirstPartyDataInputField.ZIPCODE
import com.cylara.identity.network.getResultOrThrow
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State
import com.cylara.identity.state.State.Error
import com.cylara.identity.state.State.Idle
import com.cylara.identity.state.State.Loading
import com.cylara.identity.state.State.Success
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.get

class CompleteProfileViewModel : DataInputViewModel(DataInputPage.COMPLETE_PROFILE), IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage() {
    private val repository: IdmRepository = get()
    private val _state: MutableStateFlow<State<Profile, Throwable>> = MutableStateFlow(Idle)
    val uiState = _state.asStateFlow()
    override val requiredFields = listOf(FIRST_NAME, LAST_NAME, ZIPCODE, GENDER, BIRTH_YEAR)

    fun save() {
        viewModelScope.launch {
            _state.value = Loading
            _state.value = try {
                // If no profile has been loaded, this throws, and the catch below turns that into
                // Error instead of a crash.
                val currentProfile = requireNotNull(profile)
                // The id, revision, user name, episode count and mail are copied unchanged from
                // the current profile, and only the five form values are replaced.
                val profile = Profile(
                    _id = currentProfile._id,
                    _rev = currentProfile._rev,
                    userName = currentProfile.userName,
                    episodeCount = currentProfile.episodeCount,
                    mail = currentProfile.mail,
                    givenName = firstName.value,
                    sn = lastName.value,
                    birthYear = yearOfBirth.value,
                    gender = gender.value,
                    serviceZip = zipCode.value
                )
                
                // A failure from the update call or from getResultOrThrow goes to the catch and
                // becomes Error.
                val resultProfile = repository.updateProfile(profile, authenticationArguments).getResultOrThrow()
                // If the result is not a Profile, the cast throws, and that also ends as Error.
                Success(resultProfile as Profile)
            } catch (t: Throwable) {
                Error(t)
            }
        }
    }
}
