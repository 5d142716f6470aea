/*
 * Declares the contract for a login screen's view model: it adds analytics dispatch with a mutable
 * page and IdentityVPPA, exposes coordinators, a Facebook CallbackManager and flags that decide
 * which sign-in options apply, and defines input updates plus actions for email login,
 * registration and token-based third-party sign-in.
 */
package com.cylara.identity.viewmodels

import com.facebook.CallbackManager
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.StateFlow

interface LoginViewModelInterface : IdentityEventDispatcherWithMutablePage, IdentityVPPA {
    val coordinator: LoginViewCoordinator
    val thirdPartyAuthCoordinator: ThirdPartyAuthCoordinator
    val callbackManager: CallbackManager
    /**
     * The element type is left open, so consumers must check or cast each entry themselves.
     */
    val firstPartyDataConfiguration: List<*>
    val isAppleAuthenticationEnabled: Boolean
    val isFacebookAuthenticationEnabled: Boolean
    val isFirstPartyDataInputEnabled: Boolean
    val isGoogleAuthenticationEnabled: Boolean
    val isPasswordResetEnabled: Boolean

    /**
     * As a StateFlow it always holds a current value the view can read or collect.
     */
    val isSubmitButtonEnabled: StateFlow<Boolean>
    fun init(pageName: PageName, registrationReferrer: String,
             openType: OpenType, referringPage: String)
    fun updateUserName(userName: String)
    fun remoteEmailCheck(email: String)
    fun updatePassword(password: String)
    fun login(email: String, password: String)
    fun register(email: String, password: String)
    /**
     * The email defaults to null, so callers may pass only the provider's token; the same holds
     * for Google and Apple below.
     */
    fun continueWithFacebook(idToken: String, email: String? = null)
    fun continueWithGoogle(idToken: String, email: String? = null)
    fun continueWithApple(idToken: String, email: String? = null)
}
