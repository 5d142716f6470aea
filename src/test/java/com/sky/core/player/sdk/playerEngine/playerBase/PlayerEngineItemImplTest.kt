package com.sky.core.player.sdk.playerEngine.playerBase

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The engine item as the SDK builds it (its Kodein bindings), playing a stream from a stand-in media server. */
@RunWith(RobolectricTestRunner::class)
class PlayerEngineItemImplTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Thirty seconds of silence (8 kHz mono 16-bit PCM in a WAV file), served as progressive media.
        val wav = silentWav(480_000)
        createContext("/silence.wav") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(200, wav.size.toLong())
            exchange.responseBody.use { it.write(wav) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        CoreSDK.setInstance(null)
    }

    private fun <T> noCapability(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            com.sky.core.player.sdk.util.HardwareCapabilities::class.java -> noCapability(method.returnType)
            else -> null
        }
    })

    @Test
    fun theEngineItemLoadsPlaysPausesAndSeeksAStreamAndReportsItToItsListener() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val sdk = CoreSDK.get().apply {
            register(Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")), app, object : VideoPlatformIntegrationProvider {})
        }
        val injector = sdk.dependencies.coreInjector.direct
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity).also { activity.setContentView(it) }
        val options = SessionOptions()
        // The device's capabilities (its hardware ones are not in the build yet): every capability answers no.
        val capabilities = noCapability(Capabilities::class.java)
        val engineItem = injector.instance<PlayerEngineItemArgs, PlayerEngineItemInternal>(
            arg = PlayerEngineItemArgs(view, capabilities, injector.instance(), PlaybackType.VOD, null)
        )
        val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
        engineItem.addListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEngineItemListener::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            // Pauses as soon as it plays: under Robolectric the stand-in media can play through before the test's next step.
            if (method.name == "playbackStateChanged" && args?.firstOrNull() == PlayerState.PLAYING && calls.count { (n, a) -> n == method.name && a.firstOrNull() == PlayerState.PLAYING } == 1) engineItem.pause()
            null
        } as PlayerEngineItemListener)
        fun reported(name: String, value: Any? = null) = calls.any { (n, a) -> n == name && (value == null || a.firstOrNull() == value) }
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("not reported: $what; calls: ${calls.map { it.first }.distinct()}; errors: ${calls.filter { it.first == "playbackError" }}", condition())
        }

        val url = "http://127.0.0.1:${server.address.port}/silence.wav"
        val response = VodPlayoutResponse(
            session = OVP.Session.Original(url),
            protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
            asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("MP4", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.PCM, "WAV", OVP.ColorSpace.SDR)),
            bookmark = null,
        )
        engineItem.loadParams(response, emptyList(), null, true, null) { streamUrl, _ -> streamUrl }
        engineItem.start(options)

        waitFor("playing") { reported("playbackStateChanged", PlayerState.PLAYING) }
        waitFor("paused") { reported("playbackStateChanged", PlayerState.PAUSED) }
        waitFor("position") { reported("playbackCurrentTimeChanged") }
        engineItem.seek(2_000L, true)
        waitFor("seek") { calls.any { (n, a) -> n == "playerDidSeek" && (a.first() as Long) in 1_900L..2_100L } }
        engineItem.disposeView()
    }
}
