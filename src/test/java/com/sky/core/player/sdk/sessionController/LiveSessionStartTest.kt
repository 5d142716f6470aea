package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.LivePlayoutResponse
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.playerEngine.playerBase.live.LiveDashStandIn
import com.sky.core.player.sdk.util.Capabilities
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A live (Linear) session started from the SDK's entry point, its playout from the app's provider, its stream from a live DASH stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionStartTest {
    private val stream = LiveDashStandIn()

    @After
    fun stop() {
        stream.stop()
        unregisterTestSdk()
    }

    /** The app's video-platform provider: a live playout of the stand-in's DASH stream, without DRM. */
    private val provider = object : TestOvpIntegrationProvider() {
        override fun getLivePlayoutData(request: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, isFailoverMode: Boolean, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(LivePlayoutResponse(
                session = OVP.Session.Original(stream.manifestUrl),
                protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
                asset = OVP.Asset(listOf(OVP.Cdn(stream.manifestUrl, null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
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
        fun waitFor(what: String, condition: () -> Boolean) =
            com.sky.core.player.sdk.waitFor(what, 15_000, wallClock = true, details = { "statuses: $statuses; positions: ${positions.takeLast(3)}" }, condition = condition)

        val session = registerTestSdk(provider).startTestSession(OvpSessionItem("live-1", assetType = PlaybackType.Linear), listener)

        // Positions are in the live window (three minutes): the session starts at the live edge, behind it by the
        // stream's presentation delay.
        waitFor("playing at the live edge") { SessionStatus.PLAYING in statuses && (positions.lastOrNull() ?: 0L) > 150_000L }
        var before = statuses.size
        session.seek(60_000L, true)
        waitFor("playing behind live") { statuses.drop(before).let { SessionStatus.SEEKING in it && it.last() == SessionStatus.PLAYING } && positions.last() in 55_000L..75_000L }
        before = statuses.size
        session.seekToLive()
        waitFor("playing at live again") { statuses.drop(before).let { SessionStatus.SEEKING in it && it.last() == SessionStatus.PLAYING } && positions.last() > 150_000L }
    }
}
