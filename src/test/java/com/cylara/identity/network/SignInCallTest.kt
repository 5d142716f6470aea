/*
 * Exercises IdmMobileApiImpl.getSession against a JDK HttpServer on a system-chosen loopback port.
 * start() wires it up through a Koin application set on IdentityKoinCoordinator. The server
 * records three request headers. It answers a success body only when the password header matches,
 * and a 401 error body otherwise, always with HTTP status 200. An in-memory IdmStorage holds the
 * token, so the tests check both the parsed response and what was stored.
 */
package com.cylara.identity.network

import co.touchlab.kermit.Logger
import com.cylara.identity.IDMContext
import com.cylara.identity.IdentityKoinCoordinator
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import java.net.InetSocketAddress

/** The e-mail sign-in call against a local server that answers as the IDM server does. */
class SignInCallTest {
    /**
     * Port 0 lets the system choose a free port; the actual port is read from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val seenHeaders = mutableMapOf<String, String?>()
    /**
     * Null until getSession stores a token, and expected to stay null after a failed sign-in.
     */
    private var storedToken: String? = null

    private val storage = object : IdmStorage {
        override fun getSessionToken() = storedToken
        override fun setSessionToken(value: String?) { storedToken = value }
        override fun setProfile(value: Profile) {}
        override fun getShouldBypassVPPA() = false
    }

    @Before
    fun start() {
        server.createContext("/api/2020-10/profile/email/session") { exchange ->
            listOf("X-IDM-Username", "X-IDM-Brand-Source", "vppa_re_opt_in").forEach {
                // getFirst returns null for a missing header, which is then stored as a null
                // value.
                seenHeaders[it] = exchange.requestHeaders.getFirst(it)
            }
            // The password header is compared here but not recorded.
            val ok = exchange.requestHeaders.getFirst("X-IDM-Password") == "blue42horses"
            val body = if (ok) {
                """{"result":{"code":200,"message":"OK","description":""},"idm_tx_ref":"tx1","session":{"tokenId":"tok-1"},""" +
                    """"profile":{"_id":"u1","_rev":"1","userName":"ann@mail.example","mail":"ann@mail.example","episodeCount":0}}"""
            } else {
                """{"result":{"code":401,"message":"Unauthorized","description":"Authentication Failed"},"idm_tx_ref":"tx2"}"""
            }
            val bytes = body.toByteArray()
            // Status 200 even for the error body; failure shows only in the result code inside the
            // JSON.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        IdentityKoinCoordinator.set(koinApplication {
            modules(module {
                // The test expects requests to reach the /api handler, so only the scheme, host
                // and port of this URL matter here.
                single { IDMContext("brandA", "app", "http://127.0.0.1:${server.address.port}/ignored", "", "identity_sdk") }
                single<IdmStorage> { storage }
                // A single client built from IdmMobileClientConfig, served to every API call from
                // this container.
                single { HttpClient(IdmMobileClientConfig) }
                factory { Logger.withTag("test") }
            })
        })
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun signInStoresTheSessionToken() = runBlocking {
        // vppaOptIn true is expected to arrive as the header value "true".
        val response = IdmMobileApiImpl().getSession("ann@mail.example", "blue42horses", vppaOptIn = true)

        assertEquals("u1", ((response as ServerOk).result as Session).profile._id)
        assertEquals("tok-1", storedToken)
        // Map equality also fails on a null, missing or different value for any of the three
        // headers.
        assertEquals(mapOf("X-IDM-Username" to "ann@mail.example", "X-IDM-Brand-Source" to "brandA", "vppa_re_opt_in" to "true"), seenHeaders)
    }

    @Test
    fun wrongPasswordIsAServerError() = runBlocking {
        val response = IdmMobileApiImpl().getSession("ann@mail.example", "wrong", vppaOptIn = false)

        assertTrue(response is ServerError)
        assertEquals(ServerErrorType.AuthenticationFailed, (response as ServerError).errorType)
        assertEquals(null, storedToken)
    }
}
