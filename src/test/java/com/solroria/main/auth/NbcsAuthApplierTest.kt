package com.solroria.main.auth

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
import com.solroria.main.events.AuthErrorEvent
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** F9 error path: when the CDN token service fails, the source stays untokenized and an auth error is posted. */
@RunWith(RobolectricTestRunner::class)
class NbcsAuthApplierTest {

    @Test
    fun failingTokenServiceKeepsTheSourceAndPostsAnAuthError() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/token") { it.sendResponseHeaders(503, -1); it.close() }
            start()
        }
        val errors = mutableListOf<AuthErrorEvent>()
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
        assertEquals("http://127.0.0.1/master.m3u8", payloads.single().cdns!!.single().url)
        assertEquals(1, errors.size)
        subscription.dispose()
        server.stop(0)
    }
}
