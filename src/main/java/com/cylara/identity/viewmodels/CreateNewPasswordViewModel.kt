/*
 * A thin ViewModel over a coordinator that it creates itself. Both state flows are read straight
 * from the coordinator, and each method passes its arguments on to it. Only createNewPassword is
 * launched in viewModelScope, so it can suspend and is cancelled when the ViewModel is cleared.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.coordinators.CreateNewPasswordCoordinator
import com.cylara.identity.coordinators.CreateNewPasswordError
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CreateNewPasswordViewModel : ViewModel(), IdentityEventDispatcher by DefaultIdentityEventDispatcher() {
    
    private val coordinator : CreateNewPasswordCoordinator = CreateNewPasswordCoordinator()
    
    /**
     * The state holds either the updated Profile or a CreateNewPasswordError.
     */
    val state : StateFlow<State<Profile, CreateNewPasswordError>>
        get() = coordinator.state
    
    val passwordState
        get() = coordinator.passwordState
    
    fun init(token: String, code: String) {
        coordinator.init(token, code)
    }
    
    fun validatePassword(password: String) {
        coordinator.validatePassword(password)
    }
    
    fun createNewPassword(password: String) {
        viewModelScope.launch {
            coordinator.createNewPassword(password)
        }
    }
}
