package com.cylara.identity.network

import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.network.responses.Profile

class IdmStorageImpl : IdmStorage {
    private lateinit var sharedSettingsHelper: SharedSettingsHelper

    /**
     * Returns the token from settings, and setSessionToken accepts null, which clears it.
     */
    override fun getSessionToken(): String = sharedSettingsHelper.token

    override fun setSessionToken(value: String?) {
        sharedSettingsHelper.token = value
    }

    override fun setProfile(value: Profile) {
        sharedSettingsHelper.profile = value
    }

    /**
     * When true, profile reads send the VPPA bypass header.
     */
    override fun getShouldBypassVPPA(): Boolean = sharedSettingsHelper.shouldBypassVPPA
}
