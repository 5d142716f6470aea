package com.solroria.main

import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.solroria.common.models.PidResource
import com.solroria.main.events.AuthRequestStartedEvent
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import org.rekotlin.StoreSubscriber
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * F1: AdSupportedPlayer(frameLayout).load(PidResource) reads the asset feed from a stand-in server,
 * picks the default video source and has the CDN token service (a stand-in too) tokenize it.
 */
@RunWith(RobolectricTestRunner::class)
class AdSupportedPlayerTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    private val tokenRequests = mutableListOf<String>()

    private fun HttpExchange.reply(body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    // A player starts on a fresh store (destroy() of the previous player disposes it); other tests
    // leave state in the process-wide one.
    @Before
    fun freshStore() = ReStore.disposeStore()

    @After
    fun stop() = server.stop(0)

    @Test
    fun loadReadsFeedPicksDefaultSourceAndAppliesCdnToken() {
        val master = "$base/cdn/live/master.m3u8"
        server.createContext("/feeds/assets/2000") {
            it.reply("""{"pid":"2000","auth":{"requestorId":"req-1","authenticationType":"token","free":false},
                "eventConfig":{"sport":"hockey"},
                "videoSources":[{"id":"cam-2","default":false,"type":"live","estimatedLiveDuration":"03:00:00","cdnSources":{"primary":[{"cdn":"akamai","sourceUrl":"$base/cdn/cam2.m3u8"}]}},
                                {"id":"main","default":true,"type":"live","estimatedLiveDuration":"03:00:00","assetID":"asset-1","cdnSources":{"primary":[{"cdn":"akamai","sourceUrl":"$master"}]}}]}""")
        }
        server.createContext("/token") {
            tokenRequests += it.requestBody.reader().readText()
            it.reply("""{"akamai":[{"token":"t1","tokenizedUrl":"$master?hdnts=t1","sourceUrl":"$master"}]}""")
        }
        server.start()
        val started = mutableListOf<AuthRequestStartedEvent>()

        var applied: VideoSource? = null
        val recorder = object : StoreSubscriber<AppState> {
            override fun newState(state: AppState) {
                state.controllerState?.authAppliedActiveVideoSource?.let { applied = it }
            }
        }
        ReStore.store.subscribe(recorder)

        // The content player (ReExoPlayer) is not in the build yet: loading the tokenized source
        // ends in Kodein's NotFoundException for PLAYER_DELEGATE on the main thread.
        val mainThreadErrors = mutableListOf<Throwable>()
        val mainThread = Looper.getMainLooper().thread
        val previousHandler = mainThread.uncaughtExceptionHandler
        mainThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> mainThreadErrors += e }

        val player = AdSupportedPlayer(FrameLayout(ApplicationProvider.getApplicationContext()))
        val subscription = player.eventBus.on(AuthRequestStartedEvent::class.java, "test").subscribe { started += it }
        player.load(PidResource("2000", "$base/feeds/assets/{PID}?platform={PLATFORM}").apply {
            cdnTokenAuthEndpoint = "$base/token"
            token = "user-token"
        })

        val deadline = System.currentTimeMillis() + 15_000
        while (applied == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("$master?hdnts=t1", applied?.sourceUrl)
        assertEquals(master, started.first().url)
        val request = tokenRequests.single()
        assertTrue(request, request.contains("\"pid\":\"2000\"") && request.contains("\"requestorId\":\"req-1\"") && request.contains(master) && !request.contains("cam2"))
        subscription.dispose()
        ReStore.store.unsubscribe(recorder)
        player.destroy()
        mainThread.uncaughtExceptionHandler = previousHandler
        assertTrue(mainThreadErrors.toString(), mainThreadErrors.all { "PLAYER_DELEGATE" in it.message.orEmpty() })
    }
}
