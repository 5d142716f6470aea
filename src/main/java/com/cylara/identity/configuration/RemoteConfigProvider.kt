package com.cylara.identity.configuration

import com.cylara.identity.IDMContext
import com.cylara.identity.mparticle.UserIdentity

/**
 * Provides access to LaunchDarkly.
 */
interface RemoteConfigProvider {
    /**
     * Returns string with specified config key.
     */
    fun getJsonConfig(key: String): String?

    /**
     * Updates the identity used for remote config.
     */
    suspend fun updateIdentity(identity: UserIdentity?, deviceId: String, context: IDMContext)

    /**
     * The default is returned when the key is absent, so each flag's default decides behaviour
     * before remote values arrive.
     */
    fun getConfig(key: String, defaultValue: Boolean): Boolean

    companion object {
        /**
         * Shared key name for the remote config context.
         */
        val LD_KEY_NAME: String = "IdentitySDK"
    }
}
