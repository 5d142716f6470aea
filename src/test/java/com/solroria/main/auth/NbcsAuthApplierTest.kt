/*
 * Covers two failure paths of authorization. In the first, an applier points at a local token
 * endpoint that always answers 503; the test expects the same source back, a payload for the
 * listener that still lists the source's CDN URL, and one AuthErrorEvent on the outbound bus. In
 * the second, an AuthHandler gets a state whose entitlement observable completes empty, and the
 * test expects resolveEntitlement to finish with null within two seconds.
 */
package com.solroria.main.auth

import com.solroria.androidadinsertion.redux.state.ControllerState
import com.solroria.common.api.ApiClient
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.Auth
import com.solroria.common.models.leap.EventConfig
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import com.solroria.common.models.leap.videosources.cdn.CdnSources
import com.solroria.common.networking.NetworkHandler
import com.solroria.main.OutboundBus
import com.solroria.main.components.auth.AuthHandler
import com.solroria.main.events.AuthErrorEvent
import com.solroria.main.redux.state.AppState
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Error path: when the CDN token service fails, the source stays untokenized and an auth error is posted. */
@RunWith(RobolectricTestRunner::class)
class NbcsAuthApplierTest {

    @Test
    fun failingTokenServiceKeepsTheSourceAndPostsAnAuthError() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of -1 sends the 503 with no body, and closing the exchange ends the
            // response.
            createContext("/token") { it.sendResponseHeaders(503, -1); it.close() }
            start()
        }
        val errors = mutableListOf<AuthErrorEvent>()
        // Subscribed before the applier runs so the error event is caught.
        val subscription = OutboundBus.getOutboundBus().on(AuthErrorEvent::class.java, "test").subscribe { errors += it }
        val source = VideoSource(id = "main", cdnSources = CdnSources(primary = listOf(CdnSource(cdn = "akamai", sourceUrl = "http://127.0.0.1/master.m3u8"))))
        val playerVars = PlayerVars().apply {
            cdnTokenAuthEndpoint = "http://127.0.0.1:${server.address.port}/token"
            token = "user-token"
        }
        val payloads = mutableListOf<ClientAuthPayload>()
        val listener = object : AuthApplierCallbackListener {
            override fun updateAuthPayload(payload: ClientAuthPayload) { payloads += payload }
            override fun updateMultiCdnAuthResponse(response: MultiCdnAuthResponse) {}
        }
        val applier = NbcsAuthApplier(ApiClient(NetworkHandler(OkHttpClient()), JsonConverter.Builder().apply { registerTypeAdapter(ClientAuthPayload::class); registerTypeAdapter(MultiCdnAuthResponseJson::class) }.build()), source, playerVars, listener)

        val result = applier.getAuthorizedVideoSource(Auth(requestorId = "req-1", free = false), "2000", EventConfig(), "token", null, true)

        assertEquals(source, result)
        // The listener gets the primary CDN URL unchanged; the !! fails the test if the payload
        // lists no CDNs.
        assertEquals("http://127.0.0.1/master.m3u8", payloads.single().cdns!!.single().url)
        assertEquals(1, errors.size)
        subscription.dispose()
        server.stop(0)
    }

    /** After a redirect: an entitlement service that answers nothing gives no entitlement, and auth goes on. */
    @Test
    fun redirectWithNoEntitlementGoesOnWithout() = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        // error() throws IllegalStateException if this path ever asks the factory for a delegate.
        val handler = AuthHandler(scope) { _, _, _ -> error("no delegate is built here") }
        // Observable.empty() completes without emitting, modelling an entitlement service that
        // answers nothing.
        handler.newState(AppState(controllerState = ControllerState(playerEntitlement = PlayerEntitlement { Observable.empty() })))

        // Bounds the call to 2000 ms, so a resolve that keeps waiting on the empty observable
        // fails the test instead of hanging it.
        val entitlement = withTimeout(2000) { handler.resolveEntitlement(RedirectData("2000", "2001")) }

        assertNull(entitlement)
        // The handler is disposed and then its scope cancelled, so nothing keeps running on
        // Dispatchers.Default after the test.
        handler.dispose()
        scope.cancel()
    }
}
