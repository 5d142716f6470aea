/*
 * Runs NativeNetworkApi with a real OkHttpClient against a JDK HttpServer on a free loopback port.
 * For each request the server records the method, URI and User-Agent, then answers /missing with
 * 404 and every other path with a 200 JSON body. One test checks that a GET puts its parameters in
 * the query and sends the device's User-Agent. The other checks that an error status comes back as
 * a failed Result holding a NetworkApiException.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class NativeNetworkApiTest {

    private lateinit var server: HttpServer
    private val seen = mutableListOf<String>()

    private val device: DeviceContext = TestDeviceContext

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port, and url() reads the real one from server.address. A
        // backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("User-Agent")}"
            val (code, body) = if (exchange.requestURI.path == "/missing") 404 to "not here" else 200 to "{\"ok\":true}"
            val bytes = body.toByteArray()
            // The status and length have to be sent before anything is written to the body stream.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Test
    fun aGetSendsItsParametersAndTheDeviceUserAgent() = runBlocking {
        val result = NativeNetworkApi(device, OkHttpClient()).call(
            Request(url = url("/vac"), requestData = mapOf("a" to 1), timeoutMs = 5_000),
        )

        assertEquals(NetworkCallResult(200, "{\"ok\":true}"), result.getOrThrow())
        // requestData {"a": 1} becomes the query "?a=1". A Request with no method given goes out
        // as GET.
        assertEquals(listOf("GET /vac?a=1 TestPlayer/1.0"), seen)
    }

    @Test
    fun anErrorStatusFailsWithItsCodeAndBody() = runBlocking {
        // exceptionOrNull() is used because call() returns a Result rather than throwing.
        val error = NativeNetworkApi(device, OkHttpClient()).call(Request(url = url("/missing"))).exceptionOrNull()

        assertTrue(error is NetworkApiException)
        assertEquals(404, (error as NetworkApiException).statusCode)
        assertEquals("not here", error.responseMessage)
    }
}
