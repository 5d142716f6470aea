/*
 * Wires MediaTailorNetworkServiceImpl, the main-asset ad repository, the tracking dispatcher and
 * the analytics session by hand over NativeNetworkApi. They run against a local HTTP server whose
 * contexts serve a bootstrap, a tracking document and a beacon path. The first test follows the
 * data: a bootstrap POST, a tracking fetch at the URL the bootstrap named, and a repository
 * update; a listener and a position lookup then show the break. The second test reports a
 * companion quartile before its ad has tracking events, and checks that the quartile is sent once
 * those events arrive.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAdRepositoryListener
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAdTrackingDispatcherImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorMainAssetAdRepositoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNonLinearAd
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.TrackingEvent
import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.PeacockMTBootstrapParametersBuilder
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkServiceImpl
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Server-side ads through MediaTailor, driven as MediaTailorAdvertServiceImpl and
 * MediaTailorAnalyticsSessionImpl drive the network service and the ad repository (those two, and
 * MediaTailorAddon, are not in the build yet): the bootstrap request goes to a stand-in MediaTailor
 * on this machine, its tracking URL is fetched and parsed, and the repository places the breaks.
 */
class MediaTailorBootstrapAndTrackingTest {

    private val device: DeviceContext = TestDeviceContext

    /**
     * One avail starting at 120 s and lasting 15 s, with one ad over the same span. It has no
     * tracking events, no non-linear ads and no next page token.
     */
    private val tracking = """{"avails": [{"availId": "a1", "startTime": "PT2M", "startTimeInSeconds": 120.0,
        "durationInSeconds": 15.0, "adBreakTrackingEvents": [], "nonLinearAdsList": [],
        "ads": [{"adId": "mt-1", "vastAdId": "v-1", "startTimeInSeconds": 120.0, "durationInSeconds": 15.0, "trackingEvents": []}]}],
        "nonLinearAvails": [], "nextToken": null}"""

    /**
     * The method and body of each request to the bootstrap context.
     */
    private val bootstrapBodies = mutableListOf<String>()
    private val beacons = mutableListOf<String>()
    /**
     * Each context matches its path as a prefix, so any path under /v1/session/ reaches the
     * bootstrap handler.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/session/") { exchange ->
            bootstrapBodies += "${exchange.requestMethod} ${exchange.requestBody.readBytes().decodeToString()}"
            // Both URLs are relative; the test puts base in front of the tracking URL itself.
            respond(exchange, """{"manifestUrl": "/v1/dash/x/index.mpd", "trackingUrl": "/v1/tracking/x/s1"}""")
        }
        createContext("/v1/tracking/x/s1") { exchange -> respond(exchange, tracking) }
        createContext("/beacon/") { exchange -> beacons += exchange.requestURI.path; respond(exchange, "ok") }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * Takes a String and always sends 200. Inside this class it is chosen over the top-level
     * respond, which takes bytes.
     */
    private fun respond(exchange: com.sun.net.httpserver.HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun theBootstrapLeadsToTrackingDataWhoseBreakIsPlacedOnTheTimeline() = runBlocking {
        val network = NativeNetworkApi(device, OkHttpClient())
        // The service uses the same network layer for bootstrap and tracking requests.
        val service = MediaTailorNetworkServiceImpl(network, FreewheelTrackingInteractorImpl(network, device, NativeLoggerImpl("mt")))
        val params = PeacockMTBootstrapParametersBuilder(null, mapOf("origin_access" to "true"), mapOf("mode" to "OFF")).build()

        // The bootstrap URL is the original session path on this server.
        val bootstrap = service.getBootstrapResponse("$base/v1/session/x/index.mpd", params, disablePreInit = false)
        val response = service.getTrackingResponse(base + bootstrap.trackingUrl)
        val placed = mutableListOf<VmapAdBreak>()
        val repository = MediaTailorMainAssetAdRepositoryImpl(device)
        // Added before update, so the breaks that update adds reach the placed list.
        repository.addListener(object : MediaTailorAdRepositoryListener {
            override fun adBreakListDidChange(
                added: Collection<VmapAdBreak>, removed: Collection<VmapNonLinearAdData>,
                updated: Collection<VmapCompanionAdBreakData>, timingSource: SSAIAdBreakSource,
            ) { placed += added }
        })
        // The null and the false flags pass no extra data. The page token from the response is
        // passed on as is.
        repository.update(
            response.avails, response.nonLinearAvails, null, false, false, false, false,
            SSAIAdBreakSource.MEDIA_TAILOR_TRACKING, response.nextToken,
        )

        assertEquals("/v1/dash/x/index.mpd", bootstrap.manifestUrl)
        // Exactly one bootstrap, sent as a POST, with client-side reporting in its JSON body.
        assertTrue(bootstrapBodies.single().startsWith("POST ") && "\"reportingMode\":\"client\"" in bootstrapBodies.single())
        val adBreak = placed.single().toAdvertData(AdOrigin(AdType.SSAI, AdSource.MediaTailor))
        // 120.0 s becomes 120_000 ms, and the 15 s duration becomes 15_000 ms.
        assertEquals(120_000L to 15_000L, adBreak.startTime to adBreak.totalDuration)
        // 125_000 ms lies inside the break's span of 120_000 to 135_000, so the ad found there is
        // the break's only ad.
        assertEquals(adBreak.ads.single().identifier, repository.getAdPairAtPosition(125_000)?.advert?.adId)
    }

    @Test
    fun aCompanionQuartileHeldUntilItsAdHasTrackingIsSentToTheCompanionsBeacon() = runBlocking {
        val network = NativeNetworkApi(device, OkHttpClient())
        val service = MediaTailorNetworkServiceImpl(network, FreewheelTrackingInteractorImpl(network, device, NativeLoggerImpl("mt")))
        // A plain Job is the parent, so its children can be joined below.
        val scope = CoroutineScope(Job())
        // Caching is on with a ReplayBuffer; the test relies on an event whose ad has no tracking
        // yet being held and sent later.
        val dispatcher = MediaTailorAdTrackingDispatcherImpl(service, scope, ReplayBuffer(), enableCaching = true, logger = NativeLoggerImpl("mt"))
        // The session gets the same scope and dispatcher, with frame ads enabled and pre-init
        // disabled.
        val session = MediaTailorAnalyticsSessionImpl(
            analyticsUrl = "$base/v1/tracking/x/s1", networkService = service, repo = MediaTailorMainAssetAdRepositoryImpl(device),
            scope = scope, isAdsOnPauseEnabled = false, isFrameAdsEnabled = true, isInfiniteDvrWindow = false, disablePreInit = true,
            mediaTailorAdTrackingDispatcher = dispatcher, logger = NativeLoggerImpl("mt"), isPaginationEnabled = false,
        )
        val frameAd = MediaTailorNonLinearAd("c-1", staticResource = "https://cdn.example/f.png", staticResourceCreativeType = "image/png")
        // A companion break holding the same creative, now with a firstQuartile event aimed at
        // this server's beacon path.
        val tracked = VmapCompanionAdBreakData("f1", null, null, 60.0, emptyList(), listOf(
            frameAd.makeVmapCompanionAdData(listOf(TrackingEvent(listOf("$base/beacon/c-1/fq"), eventType = "firstQuartile"))),
        ))

        // Reported while the creative has no tracking events, so there is nowhere to send it yet.
        session.reportCompanionQuartileEvent(Quartile.FIRST_QUARTILE, frameAd.makeVmapCompanionAdData(emptyList()), null)
        // The update brings the creative's tracking, and the held quartile can then go to its
        // beacon.
        session.adBreakListDidChange(emptyList(), emptyList(), listOf(tracked), SSAIAdBreakSource.MEDIA_TAILOR_TRACKING)
        // Waits for every coroutine started in the scope, so the beacon request is done before the
        // check. The !! holds because the scope was made with a Job.
        scope.coroutineContext[Job]!!.children.forEach { it.join() }

        // Exactly one beacon, at the path taken from the tracked companion.
        assertEquals(listOf("/beacon/c-1/fq"), beacons)
    }
}
