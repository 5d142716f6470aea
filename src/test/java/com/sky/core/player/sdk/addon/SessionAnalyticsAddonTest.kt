/*
 * Starts real SDK sessions under Robolectric against a local server that serves a silent WAV, then
 * checks what each analytics addon's outside SDK recorded. The outside SDK classes keep static
 * registries of the instances they created, and those registries outlive a single test. The tests
 * therefore note each registry's size first and look only at entries created after that point. The
 * first test drives one session through pause, seek and end from the listener and the test thread,
 * then polls until every addon has reported its expected steps in order.
 */
package com.sky.core.player.sdk.addon

import android.app.Activity
import android.media.MediaDrm
import com.adobe.marketing.mobile.Media
import com.comscore.streaming.StreamingAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.nbcuni.ocellussdk.client.OcellusClient
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.addon.adobe.AdobeMediaConfiguration
import com.sky.core.player.sdk.addon.comScore.ComScoreConfiguration
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusAddonConfiguration
import com.sky.core.player.sdk.addon.ocellus.config.OcellusEnvironment
import com.sky.core.player.sdk.addon.openMeasurement.OpenMeasurementConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.testPlayerView
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.waitFor
import com.sky.core.player.sdk.silenceServer
import com.torvetia.app.sdk.AppSdkRecords
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * From the SDK's own start: a VOD session the SDK starts builds every analytics addon of the configuration, and each
 * one's outside SDK (its stand-in records what it is given) hears the session's start, play, pause, seek and end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionAnalyticsAddonTest.WidevineDeviceId::class])
class SessionAnalyticsAddonTest {
    private val server = silenceServer(480_000) // thirty seconds

    @After
    fun stop() {
        // Stops at once and unregisters the SDK, so the next test can register again with its own
        // provider.
        server.stop(0)
        unregisterTestSdk()
    }

    /**
     * Answers every VOD playout request with a progressive WAV playout from the local server.
     */
    private val provider = object : TestOvpIntegrationProvider() {
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            // The port is read from the running server, which is bound when the class is
            // constructed.
            val url = "http://127.0.0.1:${server.address.port}/silence.wav"
            // The callback arrives as Completable<*>, so it is cast to accept the playout
            // response.
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout(url, "WAV"))
        }
    }

    @Test
    fun everyAnalyticsAddonHearsTheStartPlayPauseSeekAndEndOfASessionTheSdkStarted() {
        // Registers six addon configurations; five have an entry in the table below.
        val sdk = registerTestSdk(provider) {
            addonConfigurations = listOf(
                ComScoreConfiguration(publisherId = "1234567", publisherSecret = "s"),
                ConvivaConfiguration("customer-key", null),
                AdobeMediaConfiguration(shouldReportDownloadPlayback = false, adobeAppId = "app-1"),
                NielsenConfiguration(appId = "P-SESSION", sfcode = "dcr"),
                OcellusAddonConfiguration(appName = "app", env = OcellusEnvironment.LOCAL),
                // measures ads only (none in this session; SessionCsaiAdsTest measures one)
                OpenMeasurementConfiguration("partner", "1.0"),
            )
        }
        // Registry sizes before the session starts, so events from earlier tests are dropped;
        // Nielsen has no entry here because its records are keyed by the app id "P-SESSION".
        val before = listOf(StreamingAnalytics.getCreated().size, ConvivaAnalytics.getBuilt().size, Media.getCreatedTrackers().size, OcellusClient.createdClients().size)
        // addon: what its outside SDK recorded of this session, and the start, play, pause, seek and end it must show, in order
        val table = mapOf<String, Pair<() -> List<String>, List<String>>>(
            "comScore" to ({ StreamingAnalytics.getCreated().drop(before[0]).flatMap { it.events } } to
                listOf("createPlaybackSession", "notifyPlay", "notifyPause", "notifySeekStart", "notifyEnd")),
            "Conviva" to ({ ConvivaAnalytics.getBuilt().drop(before[1]).flatMap { it.events } } to
                listOf("playbackRequested", "Conviva.playback_state:PLAYING", "Conviva.playback_state:PAUSED", "Conviva.playback_seek_started:2000", "release")), // its end: the release (which drops the ended report if that has not run yet)
            "Adobe media" to ({ Media.getCreatedTrackers().drop(before[2]).flatMap { it.calls } } to
                listOf("sessionStart", "play", "pause", "SeekStart", "SeekComplete", "sessionEnd")),
            "Nielsen" to ({ AppSdkRecords.of("P-SESSION").map { it.substringBefore(" {") } } to
                listOf("play", "metadata", "stop", "playhead 2", "end")), // it hears a seek as the new playhead
            "Ocellus" to ({ OcellusClient.createdClients().drop(before[3]).flatMap { it.events } } to
                listOf("sessionStarted", "Playing", "Paused", "SeekStarted(position=2000)", "SeekEnded", "sessionEnded")),
        )
        // For each addon, scans its events once and matches the expected steps in order by prefix,
        // skipping events that do not match. The result is the matched prefix of the steps. For
        // example, the events ["createPlaybackSession x", "other", "notifyPlay"] give the first
        // two comScore steps.
        fun heard() = table.mapValues { (_, check) ->
            val (events, steps) = check
            // startsWith lets events carry arguments after the step name; the next < steps.size
            // guard stops counting once every step has matched.
            steps.take(events().fold(0) { next, event -> if (next < steps.size && event.startsWith(steps[next])) next + 1 else next })
        }

        // These lists are written from listener callbacks and read in the waitFor polls, hence
        // copy-on-write lists.
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val positions = CopyOnWriteArrayList<Long>()
        // lateinit lets the listener, built before the session exists, refer to the session
        // startSession returns.
        lateinit var session: SessionController
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) {
                statuses += status
                // Pauses only on the first PLAYING; once PAUSED is recorded, later PLAYING
                // statuses, such as after the seek, leave playback running.
                if (status == SessionStatus.PLAYING && SessionStatus.PAUSED !in statuses) session.pause()
            }
            override fun playbackCurrentTimeChanged(time: Long) { positions += time }
        }
        val view = testPlayerView()
        // The player is created with the view's own context, cast to Activity.
        val player = sdk.createPlayerController(view, view.context as Activity, null)
        session = player.startSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), SessionOptions(), null, listener, null, emptyList())
        // The seek waits until the listener's pause has taken effect, so the pause is reported
        // before the seek.
        waitFor("paused", details = { "$statuses" }) { SessionStatus.PAUSED in statuses }
        // Seeks to 2000 ms, the position the Conviva and Ocellus steps expect.
        session.seek(2_000L, true)
        // Accepts any reported position from 1900 to 2500 ms, since the playhead is not read at
        // exactly 2000.
        waitFor("position near 2 s", details = { "$statuses" }) { positions.any { it in 1_900L..2_500L } }
        player.endSession()
        // Polls until every addon's matched steps equal its full list; on failure the details show
        // the matched steps, the statuses and every raw event list.
        waitFor("every addon heard the session", details = { "${heard()}; $statuses; " + table.mapValues { it.value.first() } }) { heard() == table.mapValues { it.value.second } }
    }

    @Test
    fun convivaReportsTheRemoteConfigurationASessionTheSdkStartedUses() {
        // Registers only Conviva, so the first Conviva instance built after the size noted below
        // belongs to this session.
        val sdk = registerTestSdk(provider) { addonConfigurations = listOf(ConvivaConfiguration("customer-key", null)) }
        val before = ConvivaAnalytics.getBuilt().size
        sdk.startTestSession(OvpSessionItem("vod-1", assetType = PlaybackType.VOD), null)
        // The content info of the first Conviva instance built after the noted size, or an empty
        // map while none exists yet.
        fun contentInfo() = ConvivaAnalytics.getBuilt().drop(before).firstOrNull()?.contentInfo.orEmpty()
        // Waits for the key rather than for the instance, because the remote configuration may be
        // reported after the instance is built.
        waitFor("the remote configuration reported", details = { "${contentInfo()}" }) { "cvsdkConfigCommitHash" in contentInfo() }
        // Remote configuration is set up, and its server is not reached, so the session uses the bundled default.
        assertEquals("bundled-default", contentInfo()["cvsdkConfigCommitHash"])
    }

    /** Robolectric's MediaDrm answers no properties: the device's Widevine id (the analytics report it), as a phone answers it. */
    @Implements(MediaDrm::class)
    class WidevineDeviceId {
        /**
         * Returns the same bytes for every property name, so every device-id lookup gets one fixed
         * value.
         */
        @Implementation
        fun getPropertyByteArray(name: String): ByteArray = "device-1".toByteArray()
    }
}
