/*
 * Declares the repository over IdmApi. Sign-in and registration take lambdas that run with IdmApi
 * as receiver, so one method serves every provider, for example a block calling registerGoogle
 * paired with one calling getSessionGoogle.
 */
package com.cylara.identity.repository

import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.responses.Profile

/** Profile, sign-in and registration calls with what follows them (stored profile, analytics). */
internal interface IdmRepositoryCommon {
    suspend fun getProfile(): Response<*>

    suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams
    ): Response<*>

    suspend fun loginAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        block: suspend IdmApi.() -> Response<*>
    ): Response<*>

    /**
     * Takes both a register block and a login block, because the IDM register calls and session
     * calls are separate. onRegisterSuccess is a callback apart from the returned Response.
     */
    suspend fun registerAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        registerBlock: suspend IdmApi.() -> Response<*>,
        loginBlock: suspend IdmApi.() -> Response<*>,
        onRegisterSuccess: () -> Unit
    ): Response<*>
}

/** The mobile repository: [IdmRepositoryCommon], sign-out and the password reset. */
internal interface IdmRepository : IdmRepositoryCommon {
    suspend fun logout(eventParams: SignOutEventParams)

    suspend fun createNewPassword(newPassword: String, code: String, token: String): Response<*>
}
