/*
 * Sends VMAP break beacons through a tracker from VmapTrackerFactory to a local HTTP server and
 * checks which URLs arrive. This includes an error code filled into the error URL. The handler
 * records each request's URI and counts down a latch, and the test compares the set of hits once
 * both beacons are in.
 */
package com.solroria.videoadvertising

import com.solroria.videoadvertising.vmap.VmapParserAndroid
import com.solroria.videoadvertising.vmap.VmapTrackerFactory
import com.solroria.videoadvertising.vmap.constants.VmapErrorCode
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** VMAP side: break start and break error beacons are fired, the error code filled into the URL. */
class VmapTrackerTest {

    @Test
    fun breakStartAndErrorBeaconsAreSentWithTheErrorCode() = runBlocking {
        val hits = Collections.synchronizedList(mutableListOf<String>())
        // Two beacons are expected, breakStart and error, because breakEnd is never tracked.
        val latch = CountDownLatch(2)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                hits.add(exchange.requestURI.toString())
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
                latch.countDown()
            }
            start()
        }
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // The error URL holds the ERRORCODE macro percent-encoded, and the tracker must
            // replace it in that form.
            val vmap = VmapParserAndroid.parseFromXmlString(
                """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">""" +
                    """<vmap:AdBreak timeOffset="start" breakType="linear" breakId="pre"><vmap:TrackingEvents>""" +
                    """<vmap:Tracking event="breakStart">$base/bs</vmap:Tracking>""" +
                    """<vmap:Tracking event="breakEnd">$base/be</vmap:Tracking>""" +
                    """<vmap:Tracking event="error">$base/err?code=%5BERRORCODE%5D</vmap:Tracking>""" +
                    """</vmap:TrackingEvents></vmap:AdBreak></vmap:VMAP>"""
            )
            val tracker = VmapTrackerFactory.createVmapTracker()

            tracker.trackBreakStart(vmap.adBreaks.single())
            // VmapParsingError is expected to fill in 1002.
            tracker.trackBreakError(vmap.adBreaks.single(), VmapErrorCode.VmapParsingError)

            assertTrue(latch.await(10, TimeUnit.SECONDS))
            // /be is absent because no break end was tracked.
            assertEquals(setOf("/bs", "/err?code=1002"), hits.toSet())
        } finally {
            server.stop(0)
        }
    }
}
