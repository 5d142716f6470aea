package com.sky.core.player.sdk.addon

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ClientInformation
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.RemoteConfigSettings
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.TestOverrides
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.comscore.streaming.StreamingAnalytics
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric

/** E3 from the SDK's own start: a VOD session the SDK starts creates the configured comScore addon, which measures its start, play and pause. */
@RunWith(RobolectricTestRunner::class)
class SessionAnalyticsAddonTest {
    // One second of silence (8 kHz mono 16-bit PCM in a WAV file), served as progressive media.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val wav = silentWav(16_000)
        createContext("/silence.wav") { exchange ->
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

    private val provider = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            val url = "http://127.0.0.1:${server.address.port}/silence.wav"
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout(url, "WAV"))
        }
    }

    @Test
    fun comScoreMeasuresTheStartPlayAndPauseOfASessionTheSdkStarted() {
        val configuration = Configuration(ClientInformation("user-1", AppConfiguration.Proposition.OneApp, "US")).apply {
            remoteConfigSettings = RemoteConfigSettings("http://127.0.0.1:9")
            addonConfigurations = listOf(ComScoreConfiguration(publisherId = "1234567", publisherSecret = "s"))
        }
        TestOverrides.instance.drmSecurityLevel = TestOverrides.DrmSecurityLevelTestOverride.L3 // Robolectric's MediaDrm has no properties
        val sdk = CoreSDK.get().apply { register(configuration, ApplicationProvider.getApplicationContext<Application>(), provider) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoPlayerView(activity).also { activity.setContentView(it) }
        val created = StreamingAnalytics.getCreated().size
        lateinit var session: SessionController
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                if (status == SessionStatus.PLAYING) session.pause()
            }
        }
        session = sdk.createPlayerController(view, activity, null)
            .startSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), SessionOptions(), null, listener, null, emptyList())

        fun events() = StreamingAnalytics.getCreated().drop(created).singleOrNull()?.events.orEmpty()
        val deadline = System.currentTimeMillis() + 10_000
        while ("notifyPause" !in events() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // no asset metadata was given, so the addon sets no content metadata
        assertEquals(listOf("createPlaybackSession", "notifyPlay", "notifyPause"), events().take(3))
    }
}
