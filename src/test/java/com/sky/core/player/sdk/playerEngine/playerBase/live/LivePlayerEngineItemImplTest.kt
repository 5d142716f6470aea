/*
 * Checks that the SDK's DI gives a LivePlayerEngineItemImpl for a Linear playback type, and that
 * it plays a live DASH stream served by LiveDashStandIn. A reflective proxy records every listener
 * call by name and arguments. The test loads a playout and starts the item. It then polls the
 * recorded calls and the current position while the item seeks 60 s into the window and back to
 * live. The server and the SDK registration are torn down after each test.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.testEngineItem
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live engine item as the SDK builds it (its Kodein bindings), playing a live DASH stream from a stand-in server ([LiveDashStandIn]). */
@RunWith(RobolectricTestRunner::class)
class LivePlayerEngineItemImplTest {
    /**
     * Starts serving on a free local port as soon as the test instance is built.
     */
    private val stream = LiveDashStandIn()

    @After
    fun stop() {
        stream.stop()
        unregisterTestSdk()
    }

    @Test
    fun aLivePlaybackTypeGetsTheLiveItemWhichPlaysALiveStreamReportsItsLiveEdgeAndSeeksBackToLive() {
        val engineItem = registerTestSdk().testEngineItem(PlaybackType.Linear)
        assertTrue("live item for Linear: $engineItem", engineItem is LivePlayerEngineItemImpl)
        // Thread-safe list, so the polling below can read it while listener calls append to it.
        val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
        // The proxy answers every listener method the same way; calls without arguments are
        // recorded with an empty list.
        engineItem.addListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEngineItemListener::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            null
        } as PlayerEngineItemListener)
        // Matches on name and, when value is non-null, on the first argument; a null value matches
        // the name alone.
        fun reported(name: String, value: Any? = null) = calls.any { (n, a) -> n == name && (value == null || a.firstOrNull() == value) }
        // Wraps the shared waitFor with 15 000 and a details text listing the distinct call names,
        // the last twelve live-related calls and the current position.
        fun waitFor(what: String, condition: () -> Boolean) = com.sky.core.player.sdk.waitFor(what, 15_000, details = {
            "calls: ${calls.map { it.first }.distinct()}; live: ${calls.filter { it.first in setOf("liveEdgeDeltaUpdated", "playbackStateChanged", "playbackError", "onPositionDiscontinuity") }.takeLast(12)}; position ${engineItem.getCurrentPositionInMilliseconds()}"
        }, condition = condition)

        val url = stream.manifestUrl
        val response = LivePlayoutResponse(
            session = OVP.Session.Original(url),
            protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
            asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
        )
        // The final lambda hands back the stream URL unchanged.
        engineItem.loadParams(response, emptyList(), null, false, null) { streamUrl, _ -> streamUrl }
        engineItem.start(SessionOptions())

        waitFor("playing") { reported("playbackStateChanged", PlayerState.PLAYING) }
        // The live edge delta (how far behind live the player is) is reported, about the presentation delay.
        waitFor("live edge delta") { calls.any { (n, a) -> n == "liveEdgeDeltaUpdated" && (a.first() as Long) in 1_000L..30_000L } }
        // The stream's time-shift buffer is 180 s, so a seekable end beyond 120 000 ms shows the
        // three-minute window rather than a short one.
        waitFor("a live window") { calls.any { (n, a) -> n == "playbackDurationChanged" && (a.first() as com.sky.core.player.sdk.time.SeekableTimeRange).end > 120_000L } }

        engineItem.seek(60_000L, true)
        // The check accepts 55 000 to 75 000 ms around the 60 000 ms target.
        waitFor("behind live") { engineItem.getCurrentPositionInMilliseconds() in 55_000L..75_000L }
        // Seeking to live (-1) returns to the live edge, near the end of the three-minute window.
        engineItem.seek(-1L, false)
        // Above 150 000 ms is within the last 30 s of the 180 s window, where the live edge lies
        // once the presentation delay is taken off.
        waitFor("at live") { engineItem.getCurrentPositionInMilliseconds() > 150_000L }
        engineItem.disposeView()
    }
}
