/*
 * Starts Linear sessions through startTestSession, with a provider whose live playout points at a
 * LiveDashStandIn. A listener records statuses and positions or seekable ranges. The provider
 * reads stream and harmonicChannel when the playout is requested, so a test that changes them does
 * so before the session starts. One test seeks into a three-minute window and back to live; the
 * other plays a stream cut into periods under the infinite DVR window mode.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.playerEngine.playerBase.live.LiveDashStandIn
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.util.Capabilities
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A live (Linear) session started from the SDK's entry point, its playout from the app's provider, its stream from a live DASH stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionStartTest {
    private var stream = LiveDashStandIn()
    /** The stand-in plays a Harmonic channel (its two-minute variant) whose playout allows a DVR window. */
    private var harmonicChannel = false

    @After
    fun stop() {
        stream.stop()
        unregisterTestSdk()
    }

    /** The app's video-platform provider: a live playout of the stand-in's DASH stream, without DRM. */
    private val provider = object : TestOvpIntegrationProvider() {
        override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            // The same flag picks the two-minute variant's URL and turns on DVR window support in
            // the playout.
            val url = if (harmonicChannel) stream.twoMinuteVariantUrl else stream.manifestUrl
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(LivePlayoutResponse(
                session = OVP.Session.Original(url),
                protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
                asset = OVP.Asset(listOf(OVP.Cdn(url, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
                isDvrWindowSupported = harmonicChannel,
            ))
        }
    }

    @Test
    fun aLiveSessionStartsAtTheLiveEdgeAndSeeksBackToLive() {
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val positions = CopyOnWriteArrayList<Long>()
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
            override fun playbackCurrentTimeChanged(time: Long) { positions += time }
        }
        // Wraps the shared waitFor with 15 000 and details showing the statuses and the last three
        // positions.
        fun waitFor(what: String, condition: () -> Boolean) =
            com.sky.core.player.sdk.waitFor(what, 15_000, details = { "statuses: $statuses; positions: ${positions.takeLast(3)}" }, condition = condition)

        val session = registerTestSdk(provider).startTestSession(OvpSessionItem("live-1", assetType = PlaybackType.Linear), listener)

        // Positions are in the live window (three minutes): the session starts at the live edge, behind it by the
        // stream's presentation delay.
        waitFor("playing at the live edge") { SessionStatus.PLAYING in statuses && (positions.lastOrNull() ?: 0L) > 150_000L }
        // before counts the statuses seen so far, so each following wait looks only at what came
        // after its seek: a SEEKING, and a last status of PLAYING.
        var before = statuses.size
        session.seek(60_000L, true)
        // Positions from 55 000 to 75 000 ms are accepted around the 60 000 ms target.
        waitFor("playing behind live") { statuses.drop(before).let { SessionStatus.SEEKING in it && it.last() == SessionStatus.PLAYING } && positions.last() in 55_000L..75_000L }
        before = statuses.size
        session.seekToLive()
        // Above 150 000 ms lies in the last 30 s of the 180 s window.
        waitFor("playing at live again") { statuses.drop(before).let { SessionStatus.SEEKING in it && it.last() == SessionStatus.PLAYING } && positions.last() > 150_000L }
    }

    @Test
    fun anInfiniteDvrWindowKeepsThePeriodsThatLeftTheStreamsManifest() {
        // The default stream is stopped before it is replaced, so its server does not outlive the
        // test.
        stream.stop()
        // With 4 s periods, a start at second 1 000 puts eventStartSecond at (250 − 6) × 4 = 976.
        // The full-event variant then lists periods 244 to 250, seven periods over 24 s. The
        // two-minute variant lists periods 248 to 250, with 8 s of buffer.
        stream = LiveDashStandIn(periodSeconds = 4)
        // Set before the session starts, since the provider reads it when asked for the playout.
        harmonicChannel = true
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val ranges = CopyOnWriteArrayList<SeekableTimeRange>()
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
            override fun playbackDurationChanged(seekableTimeRange: SeekableTimeRange) { ranges += seekableTimeRange }
        }

        registerTestSdk(provider).startTestSession(OvpSessionItem("live-1", assetType = PlaybackType.Linear), listener, SessionOptions(dvrWindowMode = DVRWindowMode.INFINITE))

        // The full-event variant loads first (seven periods, over 24 s), then the two-minute one (an 8 s window) is
        // refreshed: merged with the earlier periods, the window stays over 20 s.
        com.sky.core.player.sdk.waitFor("playing on refreshed two-minute manifests, the window over 20 s", 15_000,
            details = { "statuses: $statuses; manifests: ${stream.manifestsServed.takeLast(4)}; ranges: ${ranges.takeLast(3)}" }) {
            // The first manifest served must be the full-event one, even though the playout names
            // the two-minute variant. At least three two-minute refreshes with a seekable end over
            // 20 000 ms show that the earlier periods are kept beyond the 8 s window.
            SessionStatus.PLAYING in statuses && stream.manifestsServed.firstOrNull()?.endsWith("/master.mpd") == true &&
                stream.manifestsServed.count { it.endsWith("/master_2min.mpd") } >= 3 && (ranges.lastOrNull()?.end ?: 0L) > 20_000L
        }
    }
}
