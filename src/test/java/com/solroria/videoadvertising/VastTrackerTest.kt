/*
 * Checks VAST tracking end to end against a local HTTP server. Ads are parsed from inline XML with
 * VastParserAndroid and tracked with a VastTracker or an AdTrackerDelegate, while BeaconServer
 * records the beacon paths they hit. trackQuartilesOf starts tracking and collects quartile
 * callbacks into a list, so it must run before any updateProgress call. Beacons arrive on the
 * server's thread, so each test waits on a CountDownLatch sized to the expected hits before
 * comparing.
 */
package com.solroria.videoadvertising

import com.solroria.main.ads.AdTrackerDelegate
import com.solroria.videoadvertising.common.TrackerCallbackListener
import com.solroria.videoadvertising.vast.VastParserAndroid
import com.solroria.videoadvertising.vast.VastTracker
import com.solroria.videoadvertising.vast.VastTrackerFactory
import com.solroria.videoadvertising.vast.models.VastTrackerModel
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class VastTrackerTest {

    /** Records the paths of the beacons it receives on a free local port; [latch] counts them down. */
    private class BeaconServer(expected: Int) : AutoCloseable {
        /**
         * Synchronized because the handler thread adds paths while the test thread reads them.
         */
        val hits: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
        val latch = CountDownLatch(expected)
        /**
         * Port 0 lets the system pick a free port, which base reads back, so fixed ports never
         * clash.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The path is added before countDown, so a latch at zero means every expected path is
            // already in hits.
            createContext("/") { exchange ->
                hits.add(exchange.requestURI.path)
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
                latch.countDown()
            }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"

        /**
         * Stopping with delay 0 closes at once, and use calls this even when an assertion throws.
         */
        override fun close() = server.stop(0)
    }

    @Test
    fun impressionStartAndFirstQuartileBeaconsAreSent() = runBlocking {
        BeaconServer(3).use { beacons ->
            val base = beacons.base
            val quartiles = mutableListOf<String>()
            val tracker = trackQuartilesOf(
                """<VAST version="4.1"><Ad id="ad1"><InLine><AdTitle>Spot</AdTitle><Impression>$base/imp</Impression>""" +
                    """<Creatives><Creative><Linear><Duration>00:00:20</Duration><TrackingEvents>""" +
                    """<Tracking event="start">$base/start</Tracking><Tracking event="firstQuartile">$base/q1</Tracking>""" +
                    """<Tracking event="midpoint">$base/mid</Tracking></TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>""",
                quartiles
            )

            tracker.updateProgress(6.0) // first quartile window of a 20 s ad: 5 s to 10 s

            // await returns false after 10 s if fewer than three beacons came, so the test fails
            // instead of hanging.
            assertTrue(beacons.latch.await(10, TimeUnit.SECONDS))
            // Compared as sets because arrival order is not asserted. The midpoint is absent
            // because 6.0 s is short of the 10 s midpoint.
            assertEquals(setOf("/imp", "/start", "/q1"), beacons.hits.toSet())
            // Only the first-quartile callback has fired at 6.0 s.
            assertEquals(listOf("q1:ad1"), quartiles)
        }
    }

    /** An ad without firstQuartile and midpoint tracking events still reaches each quartile, once. */
    @Test
    fun quartilesAreReachedOnceWithoutEarlierQuartileEvents() = runBlocking {
        val quartiles = mutableListOf<String>()
        val tracker = trackQuartilesOf(
            """<VAST version="4.1"><Ad id="ad2"><InLine><AdTitle>Spot</AdTitle><Creatives><Creative><Linear><Duration>00:00:20</Duration>""" +
                """<TrackingEvents><Tracking event="complete">http://127.0.0.1:9/complete</Tracking></TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>""",
            quartiles
        )

        // For a 20 s ad the points are 5 s, 10 s and 15 s. Each pair of samples (6/7, 11/12,
        // 16/17) lies past one point, so the second sample of each pair must not report that
        // quartile again.
        listOf(6.0, 7.0, 11.0, 12.0, 16.0, 17.0).forEach { tracker.updateProgress(it) }

        assertEquals(listOf("q1:ad2", "mid:ad2", "q3:ad2"), quartiles)
    }

    /** Through the ad SDK's tracker delegate: a rewind during an ad sends the ad's rewind beacon, not its complete one. */
    @Test
    fun rewindSendsTheRewindBeacon() {
        BeaconServer(2).use { beacons ->
            val base = beacons.base
            // runBlocking is needed because this test is a plain function, and the parser is
            // otherwise called from coroutines in this class.
            val ad = runBlocking { VastParserAndroid.parseFromXmlString(
                """<VAST version="4.1"><Ad id="ad1"><InLine><AdTitle>Spot</AdTitle><Creatives><Creative><Linear><Duration>00:00:20</Duration>""" +
                    """<TrackingEvents><Tracking event="start">$base/start</Tracking><Tracking event="rewind">$base/rewind</Tracking>""" +
                    """<Tracking event="complete">$base/complete</Tracking></TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>"""
            )!! }.ads.single()
            // No quartile output is checked here, so the listener's callbacks do nothing.
            val delegate = AdTrackerDelegate()
            delegate.setTrackerCallbackListener(object : TrackerCallbackListener {
                override fun firstQuartileReached(adId: String) {}
                override fun midpointReached(adId: String) {}
                override fun thirdQuartileReached(adId: String) {}
            })

            // Switching to the ad is expected to send its start beacon, one of the two hits the
            // latch waits for.
            delegate.switchAds(ad, false)
            delegate.trackAdRewind()

            assertTrue(beacons.latch.await(10, TimeUnit.SECONDS))
            // The complete URL must be absent once the two awaited beacons have arrived.
            assertEquals(setOf("/start", "/rewind"), beacons.hits.toSet())
        }
    }

    /**
     * Parses a one-ad VAST document and starts tracking its linear ad on a tracker whose quartile
     * callbacks are written to [quartiles] as "q1:", "mid:" and "q3:" with the ad id.
     */
    private suspend fun trackQuartilesOf(vastXml: String, quartiles: MutableList<String>): VastTracker {
        // single() fails unless exactly one ad is parsed, and !! fails on a null parse result.
        val ad = VastParserAndroid.parseFromXmlString(vastXml)!!.ads.single()
        val tracker = VastTrackerFactory.createVastTracker(object : TrackerCallbackListener {
            override fun firstQuartileReached(adId: String) { quartiles.add("q1:$adId") }
            override fun midpointReached(adId: String) { quartiles.add("mid:$adId") }
            override fun thirdQuartileReached(adId: String) { quartiles.add("q3:$adId") }
        })
        // Tracking starts here, so later updateProgress calls are measured against this ad's
        // linear duration.
        tracker.trackAd(VastTrackerModel(ad.id, ad.creatives.single().linear!!, ad.impressions, ad.errors, 0.0))
        return tracker
    }
}
