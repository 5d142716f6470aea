/*
 * Starts a full player session through registerTestSdk, with automatic SSAI through MediaTailor,
 * and watches two servers. A plain HTTP server serves the media for any path. An HTTPS server
 * answers the VAC request, the bootstrap POST and the tracking GET, telling them apart by path and
 * method. Both servers log what they are asked in thread-safe lists. The test waits on the ad
 * listener and the session status, then checks the order of requests, the break and the first
 * media path.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import android.app.Activity
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.sdk.TestOvpIntegrationProvider
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.data.UserMetadata
import com.sky.core.player.sdk.data.VacConfiguration
import com.sky.core.player.sdk.progressiveVodPlayout
import com.sky.core.player.sdk.registerTestSdk
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStatus
import com.sky.core.player.sdk.silentWav
import com.sky.core.player.sdk.testPlayerView
import com.sky.core.player.sdk.unregisterTestSdk
import com.sky.core.player.sdk.waitFor
import com.sky.core.player.sdk.util.Capabilities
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
 * A VOD session started from the SDK's entry point, with server-side ads (automatic SSAI through
 * MediaTailor) in the SDK's configuration: the MediaTailor addon asks the VAC stand-in for mt.config,
 * bootstraps the MediaTailor session at the configured host, fetches and parses the tracking data, the
 * session's ad listener hears the break, and the session plays the stream MediaTailor answered with.
 * MediaTailor's URLs are https by code (the configuration names only the host): see [HttpsStandIn].
 */
@RunWith(RobolectricTestRunner::class)
class SessionMediaTailorTest {
    /**
     * Written on server threads while the test thread reads them, hence the copy-on-write lists.
     */
    private val requests = CopyOnWriteArrayList<String>()
    private val mediaRequests = CopyOnWriteArrayList<String>()

    /** The media: thirty seconds of silence. */
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Made once and sent for every path.
        val wav = silentWav(480_000)
        createContext("/") { exchange -> mediaRequests += "${exchange.requestURI}"; respond(exchange, wav) }
        start()
    }
    /**
     * The path holds "session", and the bootstrap answer swaps it for "master". A first media
     * request under /v1/master/ therefore shows which manifest was played.
     */
    private val mediaUrl = "http://127.0.0.1:${media.address.port}/v1/session/x/silence.wav"

    /** VAC and MediaTailor (bootstrap, then tracking). */
    private val mediaTailor = HttpsStandIn { exchange ->
        requests += "${exchange.requestMethod} ${exchange.requestURI}"
        // Checked in order: the /vac/ path first, then any POST as the bootstrap; any other
        // request gets the tracking document.
        respond(exchange, when {
            exchange.requestURI.path.startsWith("/vac/") -> """{"mt.config": "cfg1", "globalParameters": {"nw": "1"}}"""
            // An absolute URL on the media server, so media requests go there rather than to the
            // HTTPS server.
            exchange.requestMethod == "POST" -> """{"manifestUrl": "${mediaUrl.replace("session", "master")}", "trackingUrl": "/v1/tracking/x/s1"}"""
            else -> TRACKING
        }.toByteArray())
    }

    @After
    fun stop() {
        // Both servers are stopped and close restores the trust store properties; then the test
        // SDK is unregistered.
        media.stop(0)
        mediaTailor.close()
        unregisterTestSdk()
    }

    /** The app's video-platform provider: a VOD playout of the media with the FreeWheel data ad requests are made with. */
    private val provider = object : TestOvpIntegrationProvider() {
        // The callback is cast unchecked so it can take the playout. The playout's third-party
        // data carries the FreeWheel fields.
        override fun getVodPlayoutData(item: OvpSessionItem, sessionMetadata: SessionMetadata?, journeyContext: JourneyContext?, automaticPlayback: Boolean, callback: Completable<*>, playerCapabilities: Capabilities?) {
            @Suppress("UNCHECKED_CAST")
            (callback as Completable<Any>).onComplete(progressiveVodPlayout(mediaUrl, "WAV").copy(
                thirdPartyData = OVP.ThirdParty(null, null, OVP.FreewheelData("user-1", item.contentId, "profile", false)),
            ))
        }
    }

    @Test
    fun aSessionWithServerSideAdsBootstrapsMediaTailorAndTheAdListenerHearsTheBreak() {
        // The VAC and the MediaTailor host are both the HTTPS server.
        val sdk = registerTestSdk(provider) {
            vacConfiguration = VacConfiguration("https://${mediaTailor.host}/vac", "player")
            advertisingStrategyProvider = AdvertisingStrategyProvider { AdvertisingStrategy.AutomaticSSAI }
            ssaiConfigurationProvider = SSAIConfigurationProvider { SSAIConfiguration.MediaTailor.AutomaticMediaTailor(mediaTailor.host, enableVAMProxy = false) }
        }
        val heard = CopyOnWriteArrayList<AdBreakData>()
        val statuses = CopyOnWriteArrayList<SessionStatus>()
        val listener = object : SessionEventListener {
            override fun sessionStatusChanged(status: SessionStatus) { statuses += status }
        }
        val adListener = object : AdListener {
            override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) { heard += adBreaks }
        }
        val user = UserMetadata("brand", false, "ad-id", "aaid", true, null, false, emptyList(), emptyList(), emptyList(), null, null, null, null, null, null)
        val view = testPlayerView()
        sdk.createPlayerController(view, view.context as Activity, null).startSession(
            OvpSessionItem("content-1", assetType = PlaybackType.VOD), SessionOptions(), SessionMetadata(userMetadata = user), listener, null, listOf(adListener),
        )
        // Polls until the condition holds. If it never does, the details text gives the recorded
        // requests or statuses.
        waitFor("an ad break", details = { "requests: $requests" }) { heard.isNotEmpty() }
        waitFor("playing", details = { "statuses: $statuses" }) { SessionStatus.PLAYING in statuses }

        // The first request is the VAC call for FreeWheel parameters with the MediaTailor variant.
        // The bootstrap and the tracking fetch follow.
        assertTrue(requests[0], requests[0].startsWith("GET /vac/freewheel-params?") && requests[0].contains("variantId=mediatailor"))
        // The bootstrap goes to the playout URL's path on the configured host, with mt.config from
        // the VAC answer.
        assertEquals("POST /v1/session/x/silence.wav?mt.config=cfg1", requests[1])
        assertEquals("GET /v1/tracking/x/s1", requests[2])
        // distinct folds repeated deliveries of an equal break into one before single.
        val adBreak = heard.distinct().single()
        // 10.0 s becomes 10_000 ms, and the 15 s duration becomes 15_000 ms.
        assertEquals(10_000L to 15_000L, adBreak.startTime to adBreak.totalDuration)
        // The ad's identifier is the vastAdId, not the adId "mt-1".
        assertEquals("v-1", adBreak.ads.single().identifier)
        // The session plays the stream MediaTailor's bootstrap answered with.
        assertEquals("/v1/master/x/silence.wav?mt.config=cfg1", mediaRequests.first())
    }

    private companion object {
        /**
         * One avail ten seconds in, lasting 15 s, with one ad and no tracking events.
         */
        const val TRACKING = """{"avails": [{"availId": "a1", "startTime": "PT10S", "startTimeInSeconds": 10.0,
            "durationInSeconds": 15.0, "adBreakTrackingEvents": [], "nonLinearAdsList": [],
            "ads": [{"adId": "mt-1", "vastAdId": "v-1", "startTimeInSeconds": 10.0, "durationInSeconds": 15.0, "trackingEvents": []}]}],
            "nonLinearAvails": [], "nextToken": null}"""
    }
}
