package com.sky.core.player.sdk.playerEngine.playerBase.live

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import java.lang.reflect.Proxy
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

/** The live engine item as the SDK builds it (its Kodein bindings), playing a live DASH stream from a stand-in server ([LiveDashStandIn]). */
@RunWith(RobolectricTestRunner::class)
class LivePlayerEngineItemImplTest {
    private val stream = LiveDashStandIn()

    @After
    fun stop() {
        stream.stop()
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
    fun aLivePlaybackTypeGetsTheLiveItemWhichPlaysALiveStreamReportsItsLiveEdgeAndSeeksBackToLive() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val sdk = CoreSDK.get().apply {
            register(Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")), app, object : VideoPlatformIntegrationProvider {})
        }
        val injector = sdk.dependencies.coreInjector.direct
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity).also { activity.setContentView(it) }
        val engineItem = injector.instance<PlayerEngineItemArgs, PlayerEngineItemInternal>(
            arg = PlayerEngineItemArgs(view, noCapability(Capabilities::class.java), injector.instance(), PlaybackType.Linear, null)
        )
        assertTrue("live item for Linear: $engineItem", engineItem is LivePlayerEngineItemImpl)
        val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
        engineItem.addListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEngineItemListener::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            null
        } as PlayerEngineItemListener)
        fun reported(name: String, value: Any? = null) = calls.any { (n, a) -> n == name && (value == null || a.firstOrNull() == value) }
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            // The player's clock (the looper's) must not run ahead of the wall clock the stream's segments load in.
            while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)).also { Thread.sleep(20) }
            assertTrue("not reported: $what; calls: ${calls.map { it.first }.distinct()}; live: ${calls.filter { it.first in setOf("liveEdgeDeltaUpdated", "playbackStateChanged", "playbackError", "onPositionDiscontinuity") }.takeLast(12)}; position ${engineItem.getCurrentPositionInMilliseconds()}", condition())
        }

        val url = stream.manifestUrl
        val response = LivePlayoutResponse(
            session = OVP.Session.Original(url),
            protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
            asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
        )
        engineItem.loadParams(response, emptyList(), null, false, null) { streamUrl, _ -> streamUrl }
        engineItem.start(SessionOptions())

        waitFor("playing") { reported("playbackStateChanged", PlayerState.PLAYING) }
        // The live edge delta (how far behind live the player is) is reported, about the presentation delay.
        waitFor("live edge delta") { calls.any { (n, a) -> n == "liveEdgeDeltaUpdated" && (a.first() as Long) in 1_000L..30_000L } }
        waitFor("a live window") { calls.any { (n, a) -> n == "playbackDurationChanged" && (a.first() as com.sky.core.player.sdk.time.SeekableTimeRange).end > 120_000L } }

        engineItem.seek(60_000L, true)
        waitFor("behind live") { engineItem.getCurrentPositionInMilliseconds() in 55_000L..75_000L }
        // Seeking to live (-1) returns to the live edge, near the end of the three-minute window.
        engineItem.seek(-1L, false)
        waitFor("at live") { engineItem.getCurrentPositionInMilliseconds() > 150_000L }
        engineItem.disposeView()
    }
}
