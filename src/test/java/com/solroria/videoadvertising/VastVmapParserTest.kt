/*
 * Parses VAST and VMAP documents held as strings and checks the resulting models. The cases are
 * inline ad fields, media files, a wrapper whose ad tag is fetched from a local HTTP server and
 * merged, and VMAP breaks with tag URIs, embedded VAST and tracking events. The shared inlineVast
 * string serves three roles: the inline ad, the payload the wrapper fetches, and the VMAP's
 * embedded VAST data.
 */
package com.solroria.videoadvertising

import com.solroria.videoadvertising.vast.VastParserAndroid
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastTrackingEvent
import com.solroria.videoadvertising.vmap.VmapParserAndroid
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress

class VastVmapParserTest {

    /**
     * The impression URL sits in CDATA and the duration carries milliseconds, so the tests check
     * both are unwrapped and converted, with 00:00:15.500 becoming 15.5.
     */
    private val inlineVast = """<VAST version="4.1"><Ad id="ad1"><InLine><AdSystem>FW</AdSystem><AdTitle>Spot</AdTitle>""" +
        """<Impression><![CDATA[https://t.example/imp]]></Impression><Creatives><Creative id="c1"><Linear>""" +
        """<Duration>00:00:15.500</Duration><TrackingEvents><Tracking event="firstQuartile">https://t.example/q1</Tracking></TrackingEvents>""" +
        """<MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360">https://cdn.example/ad.mp4</MediaFile></MediaFiles>""" +
        """</Linear></Creative></Creatives></InLine></Ad></VAST>"""

    @Test
    fun parsesInlineVastAd() = runBlocking {
        val vast = VastParserAndroid.parseFromXmlString(inlineVast)!!

        val ad = vast.ads.single()
        assertEquals("ad1", ad.id)
        assertEquals(VastAd.Type.Inline, ad.type)
        assertEquals("Spot", ad.adTitle)
        assertEquals("https://t.example/imp", ad.impressions.single().url)
        val linear = ad.creatives.single().linear!!
        // A delta of 0.001 is used because the duration is a Double of seconds.
        assertEquals(15.5, linear.duration!!, 0.001)
        assertEquals("https://cdn.example/ad.mp4", linear.mediaFiles.mediaFiles.single().uri)
        assertEquals(VastTrackingEvent.Type.FirstQuartile, linear.trackingEvents.single().type)
    }

    @Test
    fun parsesMediaFilesWithAnInteractiveCreativeFile() = runBlocking {
        // The replacement puts an InteractiveCreativeFile just before the closing tag, beside the
        // MediaFile in the same MediaFiles element.
        val vast = VastParserAndroid.parseFromXmlString(inlineVast.replace("</MediaFiles>",
            """<InteractiveCreativeFile type="application/javascript" apiFramework="SIMID">https://cdn.example/simid.js</InteractiveCreativeFile></MediaFiles>"""))!!

        val mediaFiles = vast.ads.single().creatives.single().linear!!.mediaFiles
        assertEquals("https://cdn.example/ad.mp4", mediaFiles.mediaFiles.single().uri)
        // The interactive file lands in its own list, leaving mediaFiles with only the MP4.
        assertEquals("https://cdn.example/simid.js", mediaFiles.interactiveCreativeFiles.single().uri)
    }

    @Test
    fun wrapperTakesItsFetchedAdsMediaAndTrackers() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of 0 sends the body chunked, so the XML is written without declaring its
            // byte count.
            createContext("/inline") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(inlineVast.toByteArray()) } }
            start()
        }
        try {
            // The wrapper's VASTAdTagURI points at the local /inline path, so this parse fetches
            // and parses inlineVast.
            val vast = VastParserAndroid.parseFromXmlString(
                """<VAST version="4.1"><Ad id="w1"><Wrapper><AdSystem>Net</AdSystem>""" +
                    """<VASTAdTagURI><![CDATA[http://127.0.0.1:${server.address.port}/inline]]></VASTAdTagURI><Creatives><Creative><Linear>""" +
                    """<TrackingEvents><Tracking event="start">https://w.example/start</Tracking></TrackingEvents></Linear></Creative></Creatives>""" +
                    """</Wrapper></Ad></VAST>"""
            )!!

            val linear = vast.ads.single().creatives.single().linear!!
            // The wrapper has no media files, so this one can only come from the fetched inline
            // ad.
            assertEquals("https://cdn.example/ad.mp4", linear.mediaFiles.mediaFiles.single().uri)
            // The wrapper's own tracker must be listed before the fetched ad's, and this order is
            // asserted.
            assertEquals(listOf("https://w.example/start", "https://t.example/q1"), linear.trackingEvents.map { it.url })
        } finally {
            // Runs whether the parse succeeds or throws, freeing the port.
            server.stop(0)
        }
    }

    @Test
    fun parsesVmapBreaksWithTagUriAndInlineVast() = runBlocking {
        // The first break names its ad by an AdTagUri, while the second carries a whole VAST
        // document inside VASTAdData.
        val vmap = VmapParserAndroid.parseFromXmlString(
            """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">""" +
                """<vmap:AdBreak timeOffset="start" breakType="linear" breakId="pre"><vmap:AdSource id="s1">""" +
                """<vmap:AdTagUri templateType="vast3"><![CDATA[https://ads.example/vast?x=1]]></vmap:AdTagUri></vmap:AdSource>""" +
                """<vmap:TrackingEvents><vmap:Tracking event="breakStart">https://t.example/bs</vmap:Tracking></vmap:TrackingEvents></vmap:AdBreak>""" +
                """<vmap:AdBreak timeOffset="00:10:00.000" breakType="linear" breakId="mid"><vmap:AdSource id="s2">""" +
                """<vmap:VASTAdData>$inlineVast</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>"""
        )

        assertEquals(listOf("pre", "mid"), vmap.adBreaks.map { it.breakId })
        // The CDATA wrapper is removed and the query string kept whole.
        assertEquals("https://ads.example/vast?x=1", vmap.adBreaks[0].adSource!!.adTagUri)
        assertEquals("https://t.example/bs", vmap.adBreaks[0].trackingEvents.single().url)
        // Embedded VAST is parsed into the same model as a standalone VAST document.
        assertEquals("ad1", vmap.adBreaks[1].adSource!!.vastAdData!!.ads.single().id)
    }

    @Test
    fun vmapBreakWithASecondTrackingEventsBlockKeepsTheFirstAndTheNextBreak() = runBlocking {
        // The pre break holds two TrackingEvents blocks, and only the first block's event is
        // expected. After the second block the parser must still reach the empty post break.
        val vmap = VmapParserAndroid.parseFromXmlString(
            """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">""" +
                """<vmap:AdBreak timeOffset="start" breakType="linear" breakId="pre">""" +
                """<vmap:TrackingEvents><vmap:Tracking event="breakStart">https://t.example/bs</vmap:Tracking></vmap:TrackingEvents>""" +
                """<vmap:TrackingEvents><vmap:Tracking event="breakEnd">https://t.example/be</vmap:Tracking></vmap:TrackingEvents></vmap:AdBreak>""" +
                """<vmap:AdBreak timeOffset="end" breakType="linear" breakId="post"></vmap:AdBreak></vmap:VMAP>"""
        )

        assertEquals(listOf("pre", "post"), vmap.adBreaks.map { it.breakId })
        // single() fails if the second block's breakEnd was added as well.
        assertEquals("https://t.example/bs", vmap.adBreaks[0].trackingEvents.single().url)
    }
}
