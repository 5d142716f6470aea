/*
 * Holds the signed-in user's profile as an observable state flow, seeded from shared settings and
 * changed only by this class's login, logout, fetch and update methods. The authentication flag,
 * token and cached profile are read fresh from SharedSettingsHelper on every access, separately
 * from the flow. fetchProfile moves the state to loading before calling the repository, then
 * settles on Authenticated, the cached profile, or Error.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

internal class UserAuthenticationCoordinator : IdentityKoinComponent {
    private val sharedSettingsHelper: SharedSettingsHelper by inject()
    private val idmRepository: IdmRepository by inject()
    /**
     * Lazy, so initialState reads settings on first use of the flow rather than at construction.
     */
    private val _state by lazy { MutableStateFlow(initialState()) }
    val state: StateFlow<UserProfileResult> by lazy { _state }
    val isAuthenticated: Boolean
        get() = sharedSettingsHelper.isAuthenticated

    val authToken: String?
        get() = sharedSettingsHelper.token

    val profile: Profile?
        get() = sharedSettingsHelper.profile

    internal fun logout() {
        _state.value = UserProfileResult.Unauthenticated
    }

    internal fun login(profile: Profile) {
        _state.value = UserProfileResult.Authenticated(profile)
    }

    /**
     * Unauthenticated users short-circuit without any repository call.
     */
    internal suspend fun fetchProfile(): UserProfileResult {
        if (!isAuthenticated) {
            val unauthenticatedResult = UserProfileResult.Unauthenticated
            _state.value = unauthenticatedResult
            return unauthenticatedResult
        }

        // Keeps the shown profile while refreshing, e.g. Authenticated(p) becomes Loading(p).
        _state.value = _state.value.asLoading
        // Read before the request so a failed refresh can fall back to it.
        val currentProfile = profile
        return when (val response = idmRepository.getProfile()) {
            is ServerOk -> {
                val result = UserProfileResult.Authenticated(response.result as Profile)
                _state.value = result
                return result
            }

            else -> {
                // Keep the cached profile in the state but report the failed refresh
                if (currentProfile != null) {
                    _state.value = UserProfileResult.Authenticated(currentProfile)
                    UserProfileResult.Error
                } else {
                    _state.value = UserProfileResult.Error
                    UserProfileResult.Error
                }
            }
        }
    }

    /**
     * Unlike fetchProfile, this skips the authentication check and loading state, and a failure
     * replaces any shown profile with Error.
     */
    internal suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams,
    ): UserProfileResult {
        return when (
            val response = idmRepository.updateProfile(
                updatedProfile,
                authenticationArguments,
            )
        ) {
            is ServerOk -> {
                val result = UserProfileResult.Authenticated(response.result as Profile)
                _state.value = result
                result
            }

            else -> {
                _state.value = UserProfileResult.Error
                UserProfileResult.Error
            }
        }
    }

    /**
     * An authenticated flag with no stored profile yields Error rather than Unauthenticated.
     */
    private fun initialState(): UserProfileResult {
        val currentProfile = profile
        return when {
            !isAuthenticated -> UserProfileResult.Unauthenticated
            currentProfile != null -> UserProfileResult.Authenticated(currentProfile)
            else -> UserProfileResult.Error
        }
    }
}
