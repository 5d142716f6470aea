package com.cylara.identity.coordinators

import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.asSignInType
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Session
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ThirdPartyAuthCoordinator {

    private lateinit var idmRepository: IdmRepository
    private lateinit var authCoordinator: UserAuthenticationCoordinator

    private lateinit var _googleState: MutableStateFlow<State<Profile>>
    lateinit var googleState: StateFlow<State<Profile>>
        private set

    private lateinit var _facebookState: MutableStateFlow<State<Profile>>
    lateinit var facebookState: StateFlow<State<Profile>>
        private set

    private lateinit var _appleState: MutableStateFlow<State<Profile>>
    lateinit var appleState: StateFlow<State<Profile>>
        private set


    /**
     * Each provider writes only to its own state flow, so separate sign-in buttons can show
     * progress independently.
     */
    suspend fun continueWithGoogle(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        thirdPartySignIn(ThirdPartyType.GOOGLE, idToken, email, authParams) {
            it.getSessionGoogle(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithFacebook(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        thirdPartySignIn(ThirdPartyType.FACEBOOK, idToken, email, authParams) {
            it.getSessionFacebook(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithApple(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        thirdPartySignIn(ThirdPartyType.APPLE, idToken, email, authParams) {
            it.getSessionApple(idToken, vppaOptIn)
        }
    }

    /**
     * Shared sign-in path: the block picks the provider endpoint while the repository handles the
     * login and analytics around it.
     */
    private suspend fun thirdPartySignIn(
        signInType: ThirdPartyType,
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        block: suspend (IdmApi) -> Response<Session>,
    ) {

        // Exhaustive over ThirdPartyType, so adding a provider requires a matching state flow
        // here.
        val state = when (signInType) {
            ThirdPartyType.GOOGLE -> _googleState
            ThirdPartyType.FACEBOOK -> _facebookState
            ThirdPartyType.APPLE -> _appleState
        }

        // Loading is published before the suspending call so observers see progress until the
        // result replaces it.
        state.value = State.Loading
        state.value =
            when (val signInResponse =
                idmRepository.loginAny(
                    signInType = signInType.asSignInType,
                    authParams = authParams,
                    skipAnalytics = false,
                    supplier = block,
                )) {
                is ServerOk -> {
                    // The session profile is handed to the authentication coordinator before
                    // Success is published, so observers reacting to Success find the user logged
                    // in.
                    authCoordinator.login(signInResponse.result.profile)
                    State.Success(signInResponse.result.profile)
                }
                is ServerError -> when {
                    // ProfileNotFound is raised only when an email is known, since the token and
                    // email are needed to continue to registration; without an email it falls back
                    // to a plain server error.
                    signInResponse.errorType == ServerErrorType.ProfileNotFound && email != null -> {
                        State.Error(
                            ThirdPartyAuthError.ProfileNotFound(
                                idToken,
                                email
                            )
                        )
                    }

                    else -> State.Error(ThirdPartyAuthError.ServerError(signInResponse.errorType))
                }
                else -> State.Error(ThirdPartyAuthError.ServerError())
            }
    }
}
