package com.sky.core.player.sdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.PlayerEngineItemArgs
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemInternal
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.TestOverrides
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertTrue
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** A video-platform provider that answers nothing: tests override only the requests they serve. */
open class TestOvpIntegrationProvider : OVPIntegrationProvider {
    override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getEventPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun getPreviewPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, callback: Completable<*>, playerCapabilities: Capabilities?) {}
    override fun sendHeartbeat(item: OvpSessionItem, sessionMetadata: SessionMetadata?, positionProvider: Function0<*>, completable: Completable<*>) {}
    override fun setBookmark(item: OvpSessionItem, sessionMetadata: SessionMetadata?, position: Long, duration: Long, completable: Completable<*>) {}
    override fun stopHeartbeat(item: OvpSessionItem) {}
    override fun cancelDownload(assetId: String, completable: Completable<*>) {}
    override fun confirmSingleDeleteDownload(assetId: String, completable: Completable<*>) {}
    override fun finaliseDownload(assetId: String, completable: Completable<*>) {}
}

/** [pcmBytes] of silence (8 kHz mono 16-bit PCM) in a WAV file, served as progressive media. */
fun silentWav(pcmBytes: Int): ByteArray = ByteBuffer.allocate(44 + pcmBytes).order(ByteOrder.LITTLE_ENDIAN)
    .put("RIFF".toByteArray()).putInt(36 + pcmBytes).put("WAVEfmt ".toByteArray()).putInt(16)
    .putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
    .put("data".toByteArray()).putInt(pcmBytes).put(ByteArray(pcmBytes)).array()

/** A started media server on this machine serving [pcmBytes] of silence (see [silentWav]) at /silence.wav. */
fun silenceServer(pcmBytes: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    val wav = silentWav(pcmBytes)
    createContext("/silence.wav") { exchange ->
        exchange.responseHeaders.add("Content-Type", "audio/wav")
        exchange.sendResponseHeaders(200, wav.size.toLong())
        exchange.responseBody.use { it.write(wav) }
    }
    start()
}

/** A VOD playout of progressive [container] media at [url], from one CDN, without DRM. */
fun progressiveVodPlayout(url: String, container: String) = VodPlayoutResponse(
    session = OVP.Session.Original(url),
    protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
    asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("MP4", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.PCM, container, OVP.ColorSpace.SDR)),
    bookmark = null,
)

/**
 * Registers the SDK as an app does: [provider] answers its video-platform requests, remote configuration falls back to the
 * SDK's own default (nothing listens on its URL), [configure] adds the test's settings. Robolectric's MediaDrm answers no
 * properties, so the SDK's own override gives the security level. Undo with [unregisterTestSdk].
 */
fun registerTestSdk(provider: VideoPlatformIntegrationProvider = object : VideoPlatformIntegrationProvider {}, configure: Configuration.() -> Unit = {}): CoreSDK {
    val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
        remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:9")
        configure()
    }
    TestOverrides.instance.drmSecurityLevel = TestOverrides.DrmSecurityLevelTestOverride.L3
    return CoreSDK.get().apply { register(configuration, ApplicationProvider.getApplicationContext<Application>(), provider) }
}

/** Forgets the SDK [registerTestSdk] registered and its override. */
fun unregisterTestSdk() {
    CoreSDK.setInstance(null)
    TestOverrides.instance.drmSecurityLevel = null
}

/** The SDK's video view, shown in a started activity. */
fun testPlayerView(): VideoPlayerView {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return VideoPlayerView(activity).also { activity.setContentView(it) }
}

/**
 * Makes a player controller for a new [testPlayerView] and starts a session of [item] (with [metadata]) that reports to
 * [listener] and [adListeners] (and takes over [prefetchingController]'s prefetch).
 */
fun CoreSDK.startTestSession(
    item: SessionItem, listener: SessionEventListener?, options: SessionOptions = SessionOptions(),
    prefetchingController: PrefetchingController? = null, metadata: SessionMetadata? = null, adListeners: List<AdListener> = emptyList(),
): SessionController {
    val view = testPlayerView()
    return createPlayerController(view, view.context as Activity, null).startSession(item, options, metadata, listener, prefetchingController, adListeners)
}

/** The device's capabilities for tests that bypass the session (its hardware ones): every capability answers no. */
fun noCapabilities(): Capabilities = noCapability(Capabilities::class.java)

private fun <T> noCapability(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
    when (method.returnType) {
        java.lang.Boolean.TYPE -> false
        HardwareCapabilities::class.java -> noCapability(method.returnType)
        else -> null
    }
})

/** The engine item the SDK's core container builds for [playbackType], on a new [testPlayerView], with [noCapabilities]. */
fun CoreSDK.testEngineItem(playbackType: PlaybackType): PlayerEngineItemInternal {
    val injector = dependencies.coreInjector.direct
    return injector.instance(arg = PlayerEngineItemArgs(testPlayerView(), noCapabilities(), injector.instance(), playbackType, null))
}

/**
 * Runs the main looper until [condition] holds or [timeoutMs] pass, then asserts it (the message names [what] and
 * [details]). The looper's clock does not run ahead of the wall clock: the players' threads (a live stream's segments,
 * a pause on its way to the playback thread) keep up with it however loaded the machine is.
 */
fun waitFor(what: String, timeoutMs: Long = 10_000, details: () -> String = { "" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    assertTrue("not reported: $what; ${details()}", condition())
}
