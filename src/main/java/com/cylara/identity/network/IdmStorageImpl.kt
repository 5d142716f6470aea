/*
 * Implements IdmStorage by handing each read and write to the injected SharedSettingsHelper, so
 * token, profile and VPPA bypass state live wherever that helper keeps them.
 */
package com.cylara.identity.network

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.network.responses.Profile
import org.koin.core.component.inject

class IdmStorageImpl : IdmStorage, IdentityKoinComponent {
    private val sharedSettingsHelper: SharedSettingsHelper by inject()

    override fun getSessionToken(): String? = sharedSettingsHelper.token

    /**
     * Null is accepted and forwarded unchanged to setToken.
     */
    override fun setSessionToken(value: String?) {
        sharedSettingsHelper.setToken(value)
    }

    override fun setProfile(value: Profile) {
        sharedSettingsHelper.profile = value
    }

    override fun getShouldBypassVPPA(): Boolean = sharedSettingsHelper.shouldBypassVPPA
}
