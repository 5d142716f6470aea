/*
 * Runs a client-side-ads VOD session against an in-process HTTP server that plays every remote
 * party the session calls. The server serves the FreeWheel parameters, the VMAP, the ad's audio,
 * the DASH manifest and its text segment, and it records each request path. The app's ad listener
 * records the break and ad events in order. The test then checks the server's request log, the
 * listener's events and the last open-measurement session created. The server starts when the
 * class is constructed and stops in @After.
 */
package com.sky.core.player.sdk.addon

import com.iab.omid.library.nbcuni1.adsession.AdSession
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.addon.openMeasurement.OpenMeasurementConfiguration
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.VodPlayoutResponse
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.UserMetadata
import com.sky.core.player.sdk.data.VacConfiguration
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.startTestSession
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the SDK's entry point: a VOD session whose configuration chooses client-side ads asks the VAC stand-in for
 * its ad configuration and the ad server it names for the VMAP; the engine plays the pre-roll's ad (a silent WAV)
 * before the content (a DASH text stream), the app's ad listener hears the break and the ad start and end, and the
 * FreeWheel addon sends the break's and the ad's beacons; the open-measurement addon measures the ad with its
 * verification script.
 */
@RunWith(RobolectricTestRunner::class)
class SessionCsaiAdsTest {
    /**
     * Request paths in arrival order, excluding query strings; written from the server's handler
     * thread and read by the test thread.
     */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the system pick a free port; the backlog of 0 leaves the system default.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // One context at "/" handles every path and picks the response body below.
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            // The VAC parameters point baseUrlIpv4 at /ad/g/1 on this server; the path excludes
            // the query added after "?", so the VMAP case matches whatever parameters are
            // appended. Unknown paths, such as the tracking beacons, get an empty body.
            val body = when (exchange.requestURI.path) {
                "/vac/freewheel-params" -> """{"baseUrlIpv4": "$base/ad/g/1?", "globalParameters": {"nw": "1"}}""".toByteArray()
                "/ad/g/1" -> VMAP.replace("BASE", base).toByteArray()
                "/ad.wav" -> silentWav(16_000)
                "/vod.mpd" -> MPD.toByteArray()
                "/seg-1.vtt" -> "WEBVTT\n\n00:00:00.000 --> 00:00:04.000\ncontent\n".toByteArray()
                else -> ByteArray(0)
            }
            // A length of -1 tells HttpServer there is no body, so empty responses are sent
            // without chunked encoding.
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            // Closing the response stream completes the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * The handler reads base only when a request arrives, after this property has been
     * initialised.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() {
        // Stops at once, then unregisters the SDK for the next test.
        server.stop(0)
        unregisterTestSdk()
    }

    /** The app's video-platform provider: a VOD playout of the stand-in's DASH stream, with FreeWheel data. */
    private val provider = object : TestOvpIntegrationProvider() {
        // Both the session URL and the only CDN point at the local manifest, with no DRM; the
        // FreeWheel data gives the session its ad identifiers.
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(
                VodPlayoutResponse(
                    session = OVP.Session.Original("$base/vod.mpd"),
                    protection = OVP.Protection(DrmType.None, null, null, null, null, null, null),
                    asset = OVP.Asset(listOf(OVP.Cdn("$base/vod.mpd", null, "cdn-a", 1, true)), OVP.Capabilities("DASH", "NONE", OVP.VideoCodec.Unknown, OVP.AudioCodec.Unknown, "MP4", OVP.ColorSpace.SDR)),
                    thirdPartyData = OVP.ThirdParty(null, null, OVP.FreewheelData("fw-user", "fw-content-1", null, null)),
                    bookmark = null,
                ),
            )
        }
    }

    @Test
    fun aClientSideAdsSessionAsksTheAdServerAndTheAppHearsThePreRollBreakAndItsAd() {
        // Ad events and session statuses are written from SDK callbacks and read by the waits,
        // hence copy-on-write lists.
        val events = CopyOnWriteArrayList<String>()
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val sdk = registerTestSdk(provider) {
            vacConfiguration = VacConfiguration("$base/vac", "test-player")
            advertisingStrategyProvider = AdvertisingStrategyProvider { AdvertisingStrategy.AutomaticCSAI }
            addonConfigurations = listOf(OpenMeasurementConfiguration("partner", "1.0"))
        }
        // Records each callback in order; the identifier "a1" comes from the VMAP's Ad id.
        val adListener = object : AdListener {
            override fun onAdBreakStarted(adBreak: AdBreakData) { events += "break started" }
            override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { events += "ad ${adData.identifier} started" }
            override fun onAdEnded(adData: AdData, adBreak: AdBreakData) { events += "ad ${adData.identifier} ended" }
            override fun onAdBreakEnded(adBreak: AdBreakData) { events += "break ended" }
        }
        val user = UserMetadata("brand", false, "ad-id", "aaid", true, null, false, listOf("a"), emptyList(), emptyList(), null, null, null, null, null, null)
        sdk.startTestSession(
            OvpSessionItem("content-1", assetType = PlaybackType.VOD),
            object : SessionEventListener { override fun sessionStatusChanged(status: SessionStatus) { statuses += status } },
            metadata = SessionMetadata(userMetadata = user), adListeners = listOf(adListener),
        )

        // The first wait ends when the pre-roll's break has ended.
        waitFor("the pre-roll's break ended", details = { "requests: $requests; events: $events; statuses: $statuses" }) { "break ended" in events }
        // Beacons may arrive after the break ends, so they are waited for separately.
        waitFor("the break's and the ad's beacons", details = { "requests: $requests" }) { requests.containsAll(listOf("/track/breakStart", "/track/impression")) }
        // The failure message lists every request path seen.
        assertTrue("$requests", requests.containsAll(listOf("/vac/freewheel-params", "/ad/g/1", "/ad.wav")))
        // The exact list rules out repeated or missing callbacks as well as misordered ones.
        assertEquals(listOf("break started", "ad a1 started", "ad a1 ended", "break ended"), events)
        // Takes the most recent session, the one created for this ad.
        val measured = AdSession.created.last()
        // The verification URL is the VMAP's JavaScriptResource with BASE replaced, so it must
        // name this server.
        assertEquals("$base/verify.js", measured.context.verificationScriptResources.single().resourceUrl.toString())
        // Only the first four events are fixed; the quartiles that follow depend on timing.
        assertEquals(listOf("start", "loaded:skippable=false,position=PREROLL", "start:1.0:1.0", "impression"), measured.events.take(4))
        assertEquals(listOf("complete", "finish"), measured.events.takeLast(2)) // quartiles between, as the clock gives them
    }

    private companion object {
        /**
         * BASE is a placeholder replaced when the server answers, since the port is known only at
         * run time. It describes one linear pre-roll break at the start with a single one-second
         * ad, "a1", whose media is /ad.wav, plus its impression URL, its verification script and a
         * breakStart tracking URL.
         */
        const val VMAP = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            <vmap:AdBreak breakId="pre" breakType="linear" timeOffset="start">
              <vmap:AdSource id="1"><vmap:VASTAdData><VAST version="3.0"><Ad id="a1"><InLine><AdTitle>A</AdTitle>
                <Impression>BASE/track/impression</Impression>
                <Creatives><Creative id="c1"><Linear><Duration>00:00:01</Duration>
                  <MediaFiles><MediaFile type="audio/wav">BASE/ad.wav</MediaFile></MediaFiles>
                </Linear></Creative></Creatives>
                <Extensions><Extension type="AdVerifications"><AdVerifications><Verification vendor="vendor">
                  <JavaScriptResource apiFramework="omid">BASE/verify.js</JavaScriptResource>
                </Verification></AdVerifications></Extension></Extensions></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>
              <vmap:TrackingEvents><vmap:Tracking event="breakStart">BASE/track/breakStart</vmap:Tracking></vmap:TrackingEvents>
            </vmap:AdBreak></vmap:VMAP>"""

        /** Four seconds of VOD content: one WebVTT text segment (media3 plays it without decoders). */
        const val MPD = """<?xml version="1.0" encoding="UTF-8"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" profiles="urn:mpeg:dash:profile:isoff-on-demand:2011"
                 mediaPresentationDuration="PT4S" minBufferTime="PT1S">
              <Period id="0"><AdaptationSet contentType="text" mimeType="text/vtt" lang="en">
                <Role schemeIdUri="urn:mpeg:dash:role:2011" value="main"/>
                <SegmentTemplate timescale="1000" duration="4000" startNumber="1" media="seg-${'$'}Number${'$'}.vtt"/>
                <Representation id="text" bandwidth="1000"/>
              </AdaptationSet></Period>
            </MPD>"""
    }
}
