/*
 * Drives the set-new-password flow: init stores the token and code, validatePassword publishes
 * validation results on passwordState, and createNewPassword sends the request through the
 * repository, publishing Loading and then Success or Error on state. init must run before
 * createNewPassword, which reads the lateinit token and code. On success the returned profile is
 * also handed to the authentication coordinator to log the user in.
 */
package com.cylara.identity.coordinators

import co.touchlab.stately.freeze
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.helpers.PasswordValidation
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

/**
 * Coordinator for the create new password use case.
 */
class CreateNewPasswordCoordinator : IdentityKoinComponent {
    internal val userAuthenticationCoordinator: UserAuthenticationCoordinator by inject()
    private val idmRepository: IdmRepository by inject()
    private lateinit var _token: String
    private lateinit var _code: String

    // state
    private val _state = MutableStateFlow<State<Profile, CreateNewPasswordError>>(State.Idle)
    val state: StateFlow<State<Profile, CreateNewPasswordError>> = _state

    // passwordState
    private val _passwordState = MutableStateFlow<Any>(State.Idle)
    val passwordState: StateFlow<Any> = _passwordState

    /**
     * Calling createNewPassword before this throws, because the lateinit fields would still be
     * unset.
     */
    fun init(token: String, code: String) {
        _token = token.freeze()
        _code = code.freeze()
    }

    fun validatePassword(password: String) {
        _passwordState.value = PasswordValidation.validatePassword(password, "")
    }

    suspend fun createNewPassword(password: String) {
        _state.value = State.Loading

        // Any response other than ServerOk or ServerError maps to UnknownError.
        val result = when (val response = idmRepository.createNewPassword(password, _code, _token)) {
            is ServerOk -> State.Success(response.result as Profile)
            is ServerError -> State.Error(
                CreateNewPasswordError.ServerError(
                    response.errorType
                )
            )
            else -> State.Error(CreateNewPasswordError.UnknownError)
        }

        _state.value = result.onSuccess {
            userAuthenticationCoordinator.login(it)
        }
    }
}
