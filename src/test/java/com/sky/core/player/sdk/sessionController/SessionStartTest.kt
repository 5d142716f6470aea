package com.sky.core.player.sdk.sessionController

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.ovpService.OVPIntegrationProvider
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.TestOverrides
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A VOD session started from the SDK's entry point, its playout from the app's provider, its media from a stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SessionStartTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Thirty seconds of silence (8 kHz mono 16-bit PCM in a WAV file), served as progressive media.
        val pcm = ByteArray(480_000)
        val wav = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8_000).putInt(16_000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size).put(pcm).array()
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
        TestOverrides.instance.drmSecurityLevel = null
    }

    /** The app's video-platform provider: a VOD playout of the stand-in's progressive stream, without DRM. */
    private val provider = object : OVPIntegrationProvider {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            val url = "http://127.0.0.1:${server.address.port}/silence.wav"
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(VodPlayoutResponse(
                session = OVP.Session.Original(url),
                protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
                asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("MP4", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.PCM, "WAV", OVP.ColorSpace.SDR)),
                bookmark = null,
            ))
        }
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

    @Test
    fun aVodSessionStartsPlaysPausesAndSeeks() {
        val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
            remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:9")
        }
        // Robolectric's MediaDrm answers no properties: the SDK's own override gives the security level.
        TestOverrides.instance.drmSecurityLevel = TestOverrides.DrmSecurityLevelTestOverride.L3
        val sdk = CoreSDK.get().apply { register(configuration, ApplicationProvider.getApplicationContext<Application>(), provider) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity).also { activity.setContentView(it) }
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val positions = CopyOnWriteArrayList<Long>()
        lateinit var session: SessionController
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                statuses += status
                // Paused as soon as it plays: under Robolectric the stand-in's media plays to its end within a few looper turns.
                if (status == SessionStatus.PLAYING && SessionStatus.PAUSED !in statuses) session.pause()
            }
            override fun playbackCurrentTimeChanged(time: Long) { positions += time }
        }
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("not reported: $what; statuses: $statuses", condition())
        }

        session = sdk.createPlayerController(view, activity, null)
            .startSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), SessionOptions(), null, listener, null, emptyList())

        waitFor("playing, then paused") { SessionStatus.PLAYING in statuses && SessionStatus.PAUSED in statuses }
        session.seek(2_000L, true)
        waitFor("position near 2 s") { positions.any { it in 1_900L..2_500L } }
    }
}
