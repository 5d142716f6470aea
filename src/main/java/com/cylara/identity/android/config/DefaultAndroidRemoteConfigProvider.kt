/*
 * Serves remote configuration values from the LaunchDarkly client held by
 * IdentityHandler.LDIdentity. Identity updates pass the user, device, brand and product to that
 * holder on the IO dispatcher, and flag reads go straight to the client.
 */
package com.cylara.identity.android.config

import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.cylara.identity.IDMContext
import com.cylara.identity.android.analytics.IdentityHandler
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.UserIdentity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultAndroidRemoteConfigProvider : RemoteConfigProvider {
    /**
     * This getter is evaluated on every access, so a client replaced in IdentityHandler is picked
     * up without rebuilding this provider.
     */
    private val client: LDClient get() = IdentityHandler.LDIdentity.client

    override suspend fun updateIdentity(identity: UserIdentity?, deviceId: String, context: IDMContext) {
        withContext(Dispatchers.IO) {
            IdentityHandler.LDIdentity.updateIdentity(identity, deviceId, context.brand, context.product)
        }
    }

    override fun getConfig(key: String, defaultValue: Boolean): Boolean {
        return client.boolVariation(key, defaultValue)
    }

    override fun getJsonConfig(key: String): String? {
        // JSON null is the default, so a missing flag or one that evaluates to null returns Kotlin
        // null rather than the text "null".
        return client.jsonValueVariation(key, LDValue.ofNull()).takeIf { !it.isNull }?.toJsonString()
    }
}
