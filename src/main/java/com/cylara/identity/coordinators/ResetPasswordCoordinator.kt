/*
 * Keeps the email typed for a password reset, checks it against a simple pattern on every change,
 * and asks the server to send the reset email. setEmail updates both the email and its check flow;
 * sendResetPasswordEmail reads whatever email was last set, without rechecking it. Progress goes
 * to state as Loading, then Success or Error.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

class ResetPasswordCoordinator : IdentityKoinComponent {
    private val simpleEmailRegex = Regex("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    private val idmApi: IdmMobileApi by inject()

    private val _state = MutableStateFlow<State<Unit, ResetPasswordError>>(State.Idle)
    val state: StateFlow<State<Unit, ResetPasswordError>> get() = _state

    private val _email = MutableStateFlow("")
    val email: StateFlow<String> get() = _email
    /**
     * This is null until setEmail is first called, so "not checked yet" differs from an invalid
     * email.
     */
    private val _emailState = MutableStateFlow<State<Unit, Unit>?>(null)
    val emailState: StateFlow<State<Unit, Unit>?> get() = _emailState


    fun setEmail(value: String) {
        _email.value = value
        _emailState.value = if (value.matches(simpleEmailRegex)) {
            State.Success(Unit)
        } else {
            State.Error(Unit)
        }
    }

    suspend fun sendResetPasswordEmail() {
        _state.value = State.Loading

        // The else branch covers any response that is neither ServerOk nor ServerError.
        _state.value = when (val response = idmApi.sendPasswordResetEmail(_email.value)) {
            is ServerOk -> State.Success(Unit)
            is ServerError -> State.Error(ResetPasswordError.ServerError(response.errorType))
            else -> State.Error(ResetPasswordError.UnknownError)
        }

    }

}
