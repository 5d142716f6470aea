/*
 * Signs a user in with a Google, Facebook or Apple ID token and reports each provider's progress
 * in its own state flow. Each continueWith method passes a lambda that calls the matching IdmApi
 * session endpoint. thirdPartySignIn picks that provider's flow, sets it to Loading, and hands the
 * lambda to idmRepository.loginAny. On success, the session profile goes to
 * UserAuthenticationCoordinator.login before the flow becomes Success. Server errors are mapped to
 * ThirdPartyAuthError.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.asSignInType
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

class ThirdPartyAuthCoordinator : IdentityKoinComponent {

    private val idmRepository: IdmRepository by inject()
    private val authCoordinator: UserAuthenticationCoordinator by inject()

    private val _googleState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)
    /**
     * Only the initializer assigns this, so callers get a read-only view of the backing flow; the
     * same holds for the other two flows.
     */
    var googleState: StateFlow<State<Profile, ThirdPartyAuthError>> = _googleState
        private set

    private val _facebookState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)
    var facebookState: StateFlow<State<Profile, ThirdPartyAuthError>> = _facebookState
        private set

    private val _appleState: MutableStateFlow<State<Profile, ThirdPartyAuthError>> = MutableStateFlow(State.Idle)
    var appleState: StateFlow<State<Profile, ThirdPartyAuthError>> = _appleState
        private set


    suspend fun continueWithGoogle(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        // idToken and vppaOptIn reach the endpoint through the lambda, and vppaOptIn also goes to
        // loginAny directly.
        thirdPartySignIn(ThirdPartyType.GOOGLE, idToken, email, authParams, vppaOptIn) {
            it.getSessionGoogle(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithFacebook(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        thirdPartySignIn(ThirdPartyType.FACEBOOK, idToken, email, authParams, vppaOptIn) {
            it.getSessionFacebook(idToken, vppaOptIn)
        }
    }

    suspend fun continueWithApple(
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
    ) {
        thirdPartySignIn(ThirdPartyType.APPLE, idToken, email, authParams, vppaOptIn) {
            it.getSessionApple(idToken, vppaOptIn)
        }
    }

    private suspend fun thirdPartySignIn(
        signInType: ThirdPartyType,
        idToken: String,
        email: String?,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        block: suspend (IdmApi) -> Response<Session>,
    ) {

        // This when is exhaustive over the enum, so adding a ThirdPartyType will not compile until
        // it has a flow here.
        val state = when (signInType) {
            ThirdPartyType.GOOGLE -> _googleState
            ThirdPartyType.FACEBOOK -> _facebookState
            ThirdPartyType.APPLE -> _appleState
        }

        // Loading is set before the suspending call, so collectors see progress while the request
        // runs.
        state.value = State.Loading
        state.value =
            when (val signInResponse =
                idmRepository.loginAny(
                    signInType = signInType.asSignInType,
                    authParams = authParams,
                    vppaOptIn = vppaOptIn,
                    block = block,
                )) {
                is ServerOk -> {
                    // login runs before Success is assigned, so code reacting to Success runs
                    // after login has returned.
                    authCoordinator.login((signInResponse.result as Session).profile)
                    State.Success((signInResponse.result as Session).profile)
                }
                is ServerError -> when {
                    // This branch keeps the token and email so the caller can continue with them.
                    // If the email is null, the same error falls through to the generic
                    // ServerError.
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
