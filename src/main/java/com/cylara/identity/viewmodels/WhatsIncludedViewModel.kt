/*
 * Lets a screen ask whether a user is signed in by forwarding to UserAuthenticationCoordinator,
 * and sends identity events through the delegated default dispatcher.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.coordinators.UserAuthenticationCoordinator

class WhatsIncludedViewModel :
    ViewModel(),
    IdentityEventDispatcher by DefaultIdentityEventDispatcher() {
    private val authCoordinator = UserAuthenticationCoordinator()

    fun isAuthenticated() = authCoordinator.isAuthenticated
}
