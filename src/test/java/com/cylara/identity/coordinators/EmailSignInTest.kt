package com.cylara.identity.coordinators

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.touchlab.kermit.Logger
import com.cylara.identity.IDMContext
import com.cylara.identity.config.AppleAuthenticationConfig
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.GoogleAuthenticationConfig
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.UserIdentity
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.requireIdentityKoin
import com.cylara.identity.startIdentitySdk
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import org.koin.core.qualifier.named
import org.koin.dsl.module
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** Sign in with e-mail and password (job G2) from the coordinator the sign-in screen uses. */
@RunWith(RobolectricTestRunner::class)
class EmailSignInTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/2020-10/profile/email/session") { exchange ->
            val bytes = ("""{"result":{"code":200,"message":"OK","description":""},"idm_tx_ref":"tx1","session":{"tokenId":"tok-1"},""" +
                """"profile":{"_id":"u1","_rev":"1","userName":"ann@mail.example","mail":"ann@mail.example","episodeCount":0}}""").toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val loggedIn = mutableListOf<String>()

    @After
    fun stop() = server.stop(0)

    @Test
    fun signInSucceedsAndIsRecorded() = runBlocking {
        val url = "http://127.0.0.1:${server.address.port}/"
        startIdentitySdk(
            ApplicationProvider.getApplicationContext<Context>(), Logger,
            object : EventLogger {
                override suspend fun login(identity: UserIdentity) { loggedIn += identity.customerId }
                override suspend fun logout() {}
                override suspend fun updateIdentity(identity: UserIdentity) {}
                override fun updateUserAttributes(attributes: Map<String, String>) {}
                override fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>) {}
            },
            IdentityConfig("brandA", "appA", url, url, LinksConfig("p", "t", "s", "r", "v"),
                AuthenticationConfig(GoogleAuthenticationConfig("gid"), AppleAuthenticationConfig("aid", "https://r.example"))),
            object : RemoteConfigProvider {
                override fun getJsonConfig(key: String): String? = null
                override suspend fun updateIdentity(identity: UserIdentity?, deviceId: String, context: IDMContext) {}
                override fun getConfig(key: String, defaultValue: Boolean) = defaultValue
            },
        )
        // Robolectric has no AndroidKeyStore, so the encrypted store is a plain one here.
        requireIdentityKoin().loadModules(listOf(module {
            single<Settings>(named("encryptedSettings")) {
                SharedPreferencesSettings(get<Context>().getSharedPreferences("test-encrypted", Context.MODE_PRIVATE))
            }
        }), allowOverride = true)
        val coordinator = LoginViewCoordinator()

        coordinator.login("ann@mail.example", "blue42horses", AuthenticationEventParams(), vppaOptIn = false)

        assertEquals(LoginUiState.Success::class, coordinator.uiState.value::class)
        assertEquals(listOf("u1"), loggedIn)
        assertEquals("tok-1", requireIdentityKoin().get<SharedSettingsHelper>().token)
        assertEquals(true, requireIdentityKoin().get<SharedSettingsHelper>().isAuthenticated)
    }
}
