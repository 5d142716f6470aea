/*
 * Starts the SDK through startIdentitySdk with a fixed IdentityConfig, a no-op event logger and an
 * in-memory RemoteConfigProvider. It then reads objects back from the identity Koin container. The
 * provider answers both JSON and boolean lookups from one flags map, so a key missing from it
 * falls back to the caller's default. The test checks the started flag, the Google client type in
 * IDMContext and three remote-config answers, then closes the container.
 */
package com.cylara.identity.configuration

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.touchlab.kermit.Logger
import com.cylara.identity.IDMContext
import com.cylara.identity.SharedIdentitySDK
import com.cylara.identity.config.AppleAuthenticationConfig
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.GoogleAuthenticationConfig
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.UserIdentity
import com.cylara.identity.requireIdentityKoin
import com.cylara.identity.startIdentitySdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starting the SDK and reading remote-config flags through it. */
@RunWith(RobolectricTestRunner::class)
class StartAndRemoteConfigTest {
    /**
     * Two keys only: Facebook sign-in turned off, and a JSON array of first-party data fields.
     */
    private val flags = mapOf(
        "isFacebookAuthenticationEnabled" to "false",
        "firstPartyDataFieldsConfiguration" to """[{"field":"zipcode","visible":true,"required":true},{"field":"nickname","visible":true,"required":false}]""",
    )

    private val provider = object : RemoteConfigProvider {
        // Null for any key not in the map.
        override fun getJsonConfig(key: String) = flags[key]
        override suspend fun updateIdentity(identity: UserIdentity?, deviceId: String, context: IDMContext) {}
        // A present value goes through String.toBoolean, which is true only for "true" in any
        // case. A missing key returns defaultValue. The Google flag is absent, so its answer is
        // the caller's default, which the test expects to be true.
        override fun getConfig(key: String, defaultValue: Boolean) = flags[key]?.toBoolean() ?: defaultValue
    }

    private val eventLogger = object : EventLogger {
        override suspend fun login(identity: UserIdentity) {}
        override suspend fun logout() {}
        override suspend fun updateIdentity(identity: UserIdentity) {}
        override fun updateUserAttributes(attributes: Map<String, String>) {}
        override fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>) {}
    }

    @Test
    fun startedSdkServesRemoteConfig() {
        // Both URLs point at loopback port 1, where no server runs in this test.
        val config = IdentityConfig(
            brand = "brandA", product = "appA", forgeRockUrl = "http://127.0.0.1:1/", zeroBounceUrl = "http://127.0.0.1:1/",
            links = LinksConfig("p", "t", "s", "r", "v"),
            authentication = AuthenticationConfig(GoogleAuthenticationConfig("gid"), AppleAuthenticationConfig("aid", "https://r.example")),
        )
        startIdentitySdk(ApplicationProvider.getApplicationContext<Context>(), Logger, eventLogger, config, provider)

        assertTrue(SharedIdentitySDK.hasStarted)
        // Expected to be "identity_sdk", though the config passes no client type.
        assertEquals("identity_sdk", requireIdentityKoin().get<IDMContext>().googleClientType)

        val remoteConfig = requireIdentityKoin().get<RemoteConfigDataSource>()
        assertFalse(remoteConfig.isFacebookAuthenticationEnabled())
        assertTrue(remoteConfig.isGoogleAuthenticationEnabled())
        // "zipcode" maps to ZIPCODE. "nickname" matches no field and is expected as UNKNOWN, so
        // unmatched entries are kept, in order, rather than dropped.
        assertEquals(
            listOf(FirstPartyDataInputField.ZIPCODE, FirstPartyDataInputField.UNKNOWN),
            remoteConfig.firstPartyDataInputConfiguration().map { it.field },
        )
        // Closes the Koin container started above.
        requireIdentityKoin().close()
    }
}
