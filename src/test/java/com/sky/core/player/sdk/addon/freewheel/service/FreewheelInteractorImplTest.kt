/*
 * Runs FreewheelInteractorImpl against a local HTTP server to check the ad request it builds from
 * a VideoAdsConfigurationResponse: the order and encoding of the query string, and the User-Agent
 * header. The server records each request and answers with a one-break VMAP. FreewheelParserImpl
 * then parses that answer to show the body came back whole.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.addon.common.internal.util.URLEncoderImpl
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.freewheel.data.FreewheelRequestParams
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bindSingleton

class FreewheelInteractorImplTest {

    private val device: DeviceContext = TestDeviceContext

    /**
     * One pre-roll with a single ad whose duration, 00:00:20, has no fraction part.
     */
    private val vmap = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
        <vmap:AdBreak breakId="pre" breakType="linear" timeOffset="start"><vmap:AdSource id="1">
          <vmap:VASTAdData><VAST version="3.0"><Ad id="a1"><InLine><AdTitle>A</AdTitle>
            <Creatives><Creative id="c1"><Linear><Duration>00:00:20</Duration>
              <MediaFiles><MediaFile type="video/mp4">https://cdn.example/a1.mp4</MediaFile></MediaFiles>
            </Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData>
        </vmap:AdSource></vmap:AdBreak></vmap:VMAP>"""

    /**
     * One entry per request: the raw query, a space, then the User-Agent header.
     */
    private val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port. The server starts at construction, once per test
     * instance.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/ad/g/1") { exchange ->
            requests += "${exchange.requestURI.rawQuery} ${exchange.requestHeaders.getFirst("User-Agent")}"
            val bytes = vmap.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun theAdRequestBuiltFromTheAdsConfigurationReturnsAVmapWithItsBreaks() = runBlocking {
        // The base URL ends in "?", so the query is appended to it as is.
        val vac = VideoAdsConfigurationResponse(
            baseUrlIpv4 = "http://127.0.0.1:${server.address.port}/ad/g/1?",
            globalParameters = linkedMapOf("nw" to "123", "resp" to "vmap1"),
            keyValues = linkedMapOf("_fw_vcid2" to "id 7"),
        )
        val params = FreewheelRequestParams(vac, 5_000, URLEncoderImpl())
        // The interactor's arguments resolve NetworkApi and DeviceContext from this container.
        val di = DI { bindSingleton<NetworkApi> { NativeNetworkApi(device, OkHttpClient()) }; bindSingleton<DeviceContext> { device } }

        val body = FreewheelInteractorImpl(FreewheelInteractorArgs(di)).getAds(params)
        val (breaks, _) = FreewheelParserImpl(device).parseVmap(body, "video/mp4")

        // Global parameters are joined with "&" and the key values follow after ";". The space in
        // "id 7" is encoded as %20, and the header value comes from the test device context.
        assertEquals(listOf("nw=123&resp=vmap1;_fw_vcid2=id%207; TestPlayer/1.0"), requests)
        // 00:00:20 becomes 20 × 1000 = 20_000 ms.
        assertEquals(listOf(20_000L), breaks.single().ads.map { it.duration })
    }
}
