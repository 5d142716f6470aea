/*
 * Checks two paths of the ad manager against the process-wide store. First, a preroll cue is
 * resolved by requesting an ad tag from a local HTTP server that answers with a fixed VMAP body.
 * Second, a playing ad's progress reaches the outbound bus as a quartile event. In the first test,
 * AdOptionsUpdateAction is dispatched before resolveAdCues because the server URL is set only in
 * those options. The second test drives playback only through store actions: cue started, then ad
 * id, then current time.
 */
package com.solroria.main.ads

import androidx.test.core.app.ApplicationProvider
import com.solroria.common.models.AdOptions
import com.solroria.common.models.PlayerVars
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.main.OutboundBus
import com.solroria.main.ads.adapters.FWAdManager
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.ads.models.ScteAdCue
import com.solroria.main.events.AdQuartileEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AdCueStartedAction
import com.solroria.main.redux.actions.AdIdUpdatedAction
import com.solroria.main.redux.actions.AdOptionsUpdateAction
import com.solroria.main.redux.actions.CurrentTimeUpdatedAction
import com.solroria.videoadvertising.vast.models.VastTrackingEvent
import com.solroria.videoadvertising.vmap.VmapParserAndroid
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A preroll cue is resolved through a FreeWheel-style request to a stand-in ad server answering VMAP. */
@RunWith(RobolectricTestRunner::class)
class ReAdManagerImplTest {

    // Other tests leave state in the process-wide store.
    @Before
    fun freshStore() = ReStore.disposeStore()

    /**
     * One linear break at the start, with break id pre, holding one inline ad ad1 whose creative
     * lasts 15 s. Both tests use this same body, so the quartile arithmetic in the second test
     * depends on that duration.
     */
    private val vmap = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">""" +
        """<vmap:AdBreak timeOffset="start" breakType="linear" breakId="pre"><vmap:AdSource id="s1"><vmap:VASTAdData>""" +
        """<VAST version="4.1"><Ad id="ad1"><InLine><AdSystem>FW</AdSystem><AdTitle>Spot</AdTitle><Creatives><Creative id="c1"><Linear>""" +
        """<Duration>00:00:15.000</Duration><MediaFiles><MediaFile delivery="progressive" type="video/mp4">https://cdn.example/ad.mp4</MediaFile></MediaFiles>""" +
        """</Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>"""

    /**
     * A preroll cue with every time at zero and no SCTE data. The first test expects its id to
     * carry through resolution, and the second wraps it with the parsed break.
     */
    private val preroll = ScteAdCue(
        id = "preroll", index = 0, segmentIdx = 0, preroll = true, duration = ReTime.ZERO_TIME,
        scteDuration = ReTime.ZERO_TIME, pdt = ReTime.ZERO_TIME, elapsed = ReTime.ZERO_TIME,
        timeRange = ReTime.ZERO_TIME..ReTime.ZERO_TIME, scteTag = null, spliceDescriptor = null,
        caid = null, assetId = "asset-1", count = 0
    )

    @Test
    fun prerollCueResolvesToTheVmapBreakFromTheAdServer() = runBlocking {
        // Port 0 lets the system pick a free port, which is read back through server.address.port
        // when the ad server URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val requests = mutableListOf<String>()
        server.createContext("/ad/g/1") {
            // Records each request URI so the test can check that exactly one request was made and
            // what query it carried.
            requests += it.requestURI.toString()
            val bytes = vmap.toByteArray()
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.use { out -> out.write(bytes) }
        }
        server.start()
        val options = AdOptions(playerVars = PlayerVars().apply {
            // Turned off so the ad request goes to the plain-HTTP local server; the server URL
            // below is given without a scheme.
            isSSL = false
            adSettings.serverUrl = "127.0.0.1:${server.address.port}/ad/g/1"
        }, assetId = "asset-1")
        val manager = ReAdManagerImpl(FWAdManager(), AdTrackerDelegate(), ApplicationProvider.getApplicationContext())
        ReStore.store.dispatch(AdOptionsUpdateAction(options))

        // single() fails the test unless exactly one resolved cue comes back for the one input
        // cue.
        val resolved = manager.resolveAdCues(listOf(preroll)).single()

        assertEquals("preroll", resolved.id)
        assertEquals("pre", resolved.vmapAdBreak.breakId)
        assertEquals(listOf("ad1"), resolved.adsInBreak?.map { it.id })
        // The recorded URI is the failure message, and single() also asserts that resolution made
        // only one request.
        assertTrue(requests.single(), requests.single().contains("caid=asset-1"))
        manager.dispose()
        server.stop(0)
    }

    @Test
    fun playingAdsFirstQuartileIsPostedToTheBus() = runBlocking {
        // The break is parsed straight from the VMAP string, so this test needs no server.
        val adBreak = VmapParserAndroid.parseFromXmlString(vmap, 0).adBreaks.single()
        val manager = ReAdManagerImpl(FWAdManager(), AdTrackerDelegate(), ApplicationProvider.getApplicationContext())
        val quartiles = mutableListOf<AdQuartileEvent>()
        // Subscribed before any action is dispatched so no quartile event is missed; disposed at
        // the end.
        val subscription = OutboundBus.getOutboundBus().on(AdQuartileEvent::class.java, "test").subscribe { quartiles += it }

        // Cue start and ad id are dispatched before the time update, so the time is measured
        // against ad1 inside the started break.
        ReStore.store.dispatch(AdCueStartedAction(ResolvedAdCue(preroll, adBreak)))
        ReStore.store.dispatch(AdIdUpdatedAction("ad1"))
        // 4 s into the 15 s ad is within its first quartile
        ReStore.store.dispatch(CurrentTimeUpdatedAction(Seconds(4)))

        // A quarter of 15 s is 3.75 s and half is 7.5 s, so at 4 s only the first quartile mark
        // has been crossed and exactly one event is expected.
        assertEquals(listOf("ad1" to VastTrackingEvent.Type.FirstQuartile), quartiles.map { it.ad.id to it.getTrackingType() })
        subscription.dispose()
        manager.dispose()
    }
}
