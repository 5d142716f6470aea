/*
 * Reports whether the user is authenticated by reading a flag from the injected
 * SharedSettingsHelper; construction first runs ensureNeverFrozen and ensureIdentitySdkStarted.
 */
package com.cylara.identity.mparticle.provider

import co.touchlab.stately.ensureNeverFrozen
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.ensureIdentitySdkStarted
import org.koin.core.component.inject

class UserIdentityProvider : IdentityKoinComponent {
    private val sharedSettingsHelper: SharedSettingsHelper by inject()

    init {
        // Stately's ensureNeverFrozen makes any later attempt to freeze this instance throw on
        // Kotlin/Native.
        ensureNeverFrozen()
        ensureIdentitySdkStarted()
    }

    fun isAuthenticated(): Boolean {
        return sharedSettingsHelper.isAuthenticated
    }
}
