/*
 * Builds the engine item through the test SDK and points it at a silent WAV on a local server. A
 * proxy listener records every call the item makes, with its arguments. The listener pauses the
 * item on its first PLAYING report. The test then waits in turn for PLAYING, PAUSED and a position
 * update. After a seek to 2 s it waits for a playerDidSeek near 2_000 ms. The server is stopped
 * and the SDK unregistered after each test.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.testEngineItem
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.silenceServer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine item as the SDK builds it (its Kodein bindings), playing a stream from a stand-in media server. */
@RunWith(RobolectricTestRunner::class)
class PlayerEngineItemImplTest {
    /**
     * Thirty seconds, long enough for the 2 s seek to land inside the stream.
     */
    private val server = silenceServer(480_000) // thirty seconds

    @After
    fun stop() {
        server.stop(0)
        unregisterTestSdk()
    }

    @Test
    fun theEngineItemLoadsPlaysPausesAndSeeksAStreamAndReportsItToItsListener() {
        val options = SessionOptions()
        // The device's capabilities (its hardware ones are not in the build yet): every capability answers no.
        val engineItem = registerTestSdk().testEngineItem(PlaybackType.VOD)
        // Each entry is a listener method name and its arguments. It is copy-on-write because the
        // listener may be called off the test thread while waitFor reads the list.
        val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
        // The proxy implements every listener method at once and returns null for each call.
        engineItem.addListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEngineItemListener::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            // Pauses as soon as it plays: under Robolectric the stand-in media can play through before the test's next step.
            if (method.name == "playbackStateChanged" && args?.firstOrNull() == PlayerState.PLAYING && calls.count { (n, a) -> n == method.name && a.firstOrNull() == PlayerState.PLAYING } == 1) engineItem.pause()
            null
        } as PlayerEngineItemListener)
        // True once a call with that name was recorded and, when value is given, its first
        // argument equals value.
        fun reported(name: String, value: Any? = null) = calls.any { (n, a) -> n == name && (value == null || a.firstOrNull() == value) }
        // Wraps the shared waitFor so its details list the call names seen and any playbackError
        // calls.
        fun waitFor(what: String, condition: () -> Boolean) = com.sky.core.player.sdk.waitFor(what,
            details = { "calls: ${calls.map { it.first }.distinct()}; errors: ${calls.filter { it.first == "playbackError" }}" }, condition = condition)

        val url = "http://127.0.0.1:${server.address.port}/silence.wav"
        val response = VodPlayoutResponse(
            session = OVP.Session.Original(url),
            protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
            asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("MP4", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.PCM, "WAV", OVP.ColorSpace.SDR)),
            bookmark = null,
        )
        // No DRM and a WAV asset; the lambda passes the stream URL through unchanged.
        engineItem.loadParams(response, emptyList(), null, true, null) { streamUrl, _ -> streamUrl }
        engineItem.start(options)

        // Waits in the order the listener makes them happen: PLAYING, then the PAUSED it triggers,
        // then a position report.
        waitFor("playing") { reported("playbackStateChanged", PlayerState.PLAYING) }
        waitFor("paused") { reported("playbackStateChanged", PlayerState.PAUSED) }
        waitFor("position") { reported("playbackCurrentTimeChanged") }
        engineItem.seek(2_000L, true)
        // Accepts 1_900..2_100 ms, i.e. 2_000 ± 100, so the reported position need not land
        // exactly on 2_000.
        waitFor("seek") { calls.any { (n, a) -> n == "playerDidSeek" && (a.first() as Long) in 1_900L..2_100L } }
        // Releases the engine item's view before the server stops.
        engineItem.disposeView()
    }
}
