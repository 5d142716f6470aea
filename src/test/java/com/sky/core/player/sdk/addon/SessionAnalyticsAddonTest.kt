package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.waitFor
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.util.Capabilities
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.comscore.streaming.StreamingAnalytics
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import org.junit.Assert.assertEquals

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
        unregisterTestSdk()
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
        val sdk = registerTestSdk(provider) { addonConfigurations = listOf(ComScoreConfiguration(publisherId = "1234567", publisherSecret = "s")) }
        val created = StreamingAnalytics.getCreated().size
        lateinit var session: SessionController
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                if (status == SessionStatus.PLAYING) session.pause()
            }
        }
        session = sdk.startTestSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), listener)

        fun events() = StreamingAnalytics.getCreated().drop(created).singleOrNull()?.events.orEmpty()
        waitFor("a pause") { "notifyPause" in events() }
        // no asset metadata was given, so the addon sets no content metadata
        assertEquals(listOf("createPlaybackSession", "notifyPlay", "notifyPause"), events().take(3))
    }
}
