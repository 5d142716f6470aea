/*
 * Exposes the signed-in state to callers and forwards sign-out. Each property reads the injected
 * authentication coordinator on every access and caches nothing. Logout goes to the login
 * coordinator instead.
 */
package com.cylara.identity.service

import co.touchlab.stately.ensureNeverFrozen
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.coordinators.UserProfileResult
import com.cylara.identity.ensureIdentitySdkStarted
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.mparticle.params.SignOutType
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.inject

class ProfileDataSource : IdentityKoinComponent {
    private val authCoordinator: UserAuthenticationCoordinator by inject()
    private val loginCoordinator: LoginViewCoordinator by inject()

    /**
     * These checks run once, when the object is constructed, before any property or method can be
     * used.
     */
    init {
        ensureNeverFrozen()
        ensureIdentitySdkStarted()
    }

    val authToken: String?
        get() = authCoordinator.authToken

    val isAuthenticated: Boolean
        get() = authCoordinator.isAuthenticated

    val authState: StateFlow<*>
        get() = authCoordinator.state


    /**
     * Packs the four nullable arguments into SignOutEventParams in the same order and requests a
     * soft logout, not a full repository logout.
     */
    suspend fun logout(referringPage: String?,
                       signOutType: SignOutType?,
                       pageName: String?,
                       pageType: String?,) {
        loginCoordinator.softLogout(
            SignOutEventParams(
                referringPage,
                signOutType,
                pageName,
                pageType)
        )
    }


    /**
     * When not authenticated, returns null without asking the coordinator; otherwise the
     * coordinator's result is passed through, which may also be null.
     */
    suspend fun fetchProfile(): UserProfileResult? {
        if (!isAuthenticated)
            return null
        return authCoordinator.fetchProfile()
    }
}
