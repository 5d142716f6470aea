package com.cylara.identity

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.touchlab.kermit.Logger
import com.cylara.identity.config.AppleAuthenticationConfig
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.GoogleAuthenticationConfig
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.UserIdentity
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.net.InetSocketAddress

/** Starts the SDK against a local server standing in for the IDM server; for Robolectric tests. */
class TestSdk(handlers: Map<String, (HttpExchange, String) -> String>) {
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        handlers.forEach { (path, answer) ->
            createContext(path) { exchange ->
                val bytes = answer(exchange, exchange.requestBody.readBytes().decodeToString()).toByteArray()
                // No kept-alive connections: a later test's server may get the same port.
                exchange.responseHeaders.add("Connection", "close")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        start()
    }
    val loggedIn = mutableListOf<String?>()
    /** Remote-config flags the SDK reads (the LaunchDarkly client's part); unset keys keep their defaults. */
    val flags = mutableMapOf<String, String>()

    private val recordingLogger = object : EventLogger {
        override suspend fun login(identity: UserIdentity) { loggedIn += identity.customerId }
        override suspend fun logout() { loggedIn += null }
        override suspend fun updateIdentity(identity: UserIdentity) {}
        override fun updateUserAttributes(attributes: Map<String, String>) {}
        override fun logEvent(name: String, type: EventType, customAttributes: Map<String, String>) {}
    }

    fun start(eventLogger: EventLogger = recordingLogger) {
        val url = "http://127.0.0.1:${server.address.port}/"
        startIdentitySdk(
            ApplicationProvider.getApplicationContext<Context>(), Logger,
            eventLogger,
            IdentityConfig("brandA", "appA", url, url, LinksConfig("p", "t", "s", "r", "v"),
                AuthenticationConfig(GoogleAuthenticationConfig("gid"), AppleAuthenticationConfig("aid", "https://r.example", "${url}auth/authorize"))),
            object : RemoteConfigProvider {
                override fun getJsonConfig(key: String): String? = flags[key]
                override suspend fun updateIdentity(identity: UserIdentity?, deviceId: String, context: IDMContext) {}
                override fun getConfig(key: String, defaultValue: Boolean) = flags[key]?.toBoolean() ?: defaultValue
            },
        )
        // Robolectric has no AndroidKeyStore, so the encrypted store is a plain one here.
        requireIdentityKoin().loadModules(listOf(module {
            single<Settings>(named("encryptedSettings")) {
                SharedPreferencesSettings(get<Context>().getSharedPreferences("test-encrypted", Context.MODE_PRIVATE))
            }
        }), allowOverride = true)
    }

    fun stop() {
        server.stop(0)
        // The SDK's Koin modules are shared objects that keep their singles: closing drops them.
        requireIdentityKoin().close()
    }

    /** Runs the main looper until [done] holds (view-model work resumes there after a server call). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    companion object {
        const val PROFILE = """"profile":{"_id":"u1","_rev":"1","userName":"ann@mail.example","mail":"ann@mail.example","episodeCount":0}"""

        fun ok(rest: String) = """{"result":{"code":200,"message":"OK","description":""},"idm_tx_ref":"tx1"$rest}"""
    }
}
