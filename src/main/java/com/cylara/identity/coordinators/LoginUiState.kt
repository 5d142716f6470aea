/*
 * Pairs a LoginState with the UI phase; every variant exposes loginState, and only Error adds the
 * server error type.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.ServerErrorType

/**
 * UI state of the login function.
 */
sealed class LoginUiState {
    abstract val loginState: LoginState

    data class Loading(override val loginState: LoginState) : LoginUiState()
    data class Success(override val loginState: LoginState) : LoginUiState()
    data class Error(override val loginState: LoginState, val errorType: ServerErrorType) :
        LoginUiState()
}
