/*
 * Feeds FreewheelParserImpl VMAP documents written inline and checks what parseVmap returns: a
 * pair of linear breaks and non-linear ads. Times must be turned into milliseconds, the media file
 * picked by the preferred type, and tracking taken from both the ad and the break. The tests also
 * check that one parser instance gives fresh results on each call and rejects a document without a
 * VMAP root.
 */
package com.sky.core.player.sdk.addon.freewheel.parser

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.addon.TestDeviceContext
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.metadata.TrackingType
import org.junit.Assert.assertEquals
import org.junit.Test

class FreewheelParserImplTest {

    private val device: DeviceContext = TestDeviceContext

    /**
     * One linear break holding one inline 15-second ad with an impression, a firstQuartile
     * tracking event and two media files, DASH listed before MP4. The break itself carries a
     * breakStart event. id, offset and adId are put into every URL so that results can be told
     * apart.
     */
    private fun adBreak(id: String, offset: String, adId: String) = """
        <vmap:AdBreak breakId="$id" breakType="linear" timeOffset="$offset">
          <vmap:AdSource id="1" allowMultipleAds="true">
            <vmap:VASTAdData><VAST version="3.0">
              <Ad id="$adId" sequence="1"><InLine>
                <AdSystem>fw</AdSystem><AdTitle>Title $adId</AdTitle>
                <Impression><![CDATA[https://ads.example/imp/$adId]]></Impression>
                <Creatives><Creative id="c-$adId" AdID="$adId"><Linear>
                  <Duration>00:00:15.000</Duration>
                  <TrackingEvents><Tracking event="firstQuartile">https://ads.example/q1/$adId</Tracking></TrackingEvents>
                  <MediaFiles>
                    <MediaFile type="application/dash+xml" delivery="streaming">https://cdn.example/$adId.mpd</MediaFile>
                    <MediaFile type="video/mp4" delivery="progressive">https://cdn.example/$adId.mp4</MediaFile>
                  </MediaFiles>
                </Linear></Creative></Creatives>
              </InLine></Ad>
            </VAST></vmap:VASTAdData>
          </vmap:AdSource>
          <vmap:TrackingEvents><vmap:Tracking event="breakStart">https://ads.example/bs/$id</vmap:Tracking></vmap:TrackingEvents>
        </vmap:AdBreak>"""

    /**
     * A pre-roll at "start" and a mid-roll ten minutes in.
     */
    private val vmap = """<?xml version="1.0" encoding="UTF-8"?>
        <vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
        ${adBreak("pre", "start", "a1")}
        ${adBreak("mid", "00:10:00.000", "a2")}
        </vmap:VMAP>"""

    @Test
    fun aVmapGivesItsLinearBreaksWithTheirAdsInThePreferredFormat() {
        val (breaks, nonLinear) = FreewheelParserImpl(device).parseVmap(vmap, "video/mp4")

        assertEquals(0, nonLinear.size)
        val adBreaks = breaks.map { it.toAdvertData() }
        // "start" becomes 0, and 00:10:00.000 becomes 10 × 60 × 1000 = 600_000 ms.
        assertEquals(listOf(0L, 600_000L), adBreaks.map { it.startTime })
        assertEquals(listOf(AdPositionType.PreRoll, AdPositionType.MidRoll), adBreaks.map { it.positionWithinStream?.type })
        assertEquals(AdStreamType.Separate, adBreaks[1].streamType)

        val ad = breaks[1].ads.single()
        assertEquals(15_000L, ad.duration)
        // The MP4 file wins although the DASH file comes first, because "video/mp4" is the
        // preferred type passed to parseVmap.
        assertEquals("https://cdn.example/a2.mp4", ad.streamUrl)
        // The impression comes before the quartile event in the ad's tracking list.
        assertEquals(
            listOf(TrackingType.ADVERT_IMPRESSION to "https://ads.example/imp/a2", TrackingType.FIRST_QUARTILE to "https://ads.example/q1/a2"),
            ad.trackingEvents.map { it.eventType to it.url },
        )
        assertEquals(TrackingType.BREAK_START, breaks[1].trackingEvents.single().eventType)
    }

    @Test
    fun aSecondVmapGivesOnlyItsOwnNonLinearAds() {
        val pauseAd = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            <vmap:AdBreak breakId="pause" breakType="nonlinear" timeOffset="start">
              <vmap:AdSource id="1"><vmap:VASTAdData><VAST version="3.0"/></vmap:VASTAdData></vmap:AdSource>
            </vmap:AdBreak></vmap:VMAP>"""
        val parser = FreewheelParserImpl(device)
        // The first result is dropped. The second must name "pause" once, so non-linear ads must
        // not pile up across calls on one parser.
        parser.parseVmap(pauseAd, "video/mp4")

        assertEquals(listOf("pause"), parser.parseVmap(pauseAd, "video/mp4").second.map { it.adId })
    }

    /**
     * A bare VAST root is not a VMAP document, and the parser is expected to throw
     * NoSuchElementException.
     */
    @Test(expected = NoSuchElementException::class)
    fun aDocumentThatIsNotAVmapIsRejected() {
        FreewheelParserImpl(device).parseVmap("<VAST version=\"3.0\"/>", "video/mp4")
    }
}
