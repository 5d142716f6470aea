/*
 * Decodes a MediaTailor tracking response with the shared ResourcePool JSON parser and checks how
 * its avails become ad breaks. The linear test follows one path: the response's single avail, then
 * vmapAdBreak with a platform string, then toAdvertData with an SSAI MediaTailor origin. It checks
 * the second-to-millisecond conversion, the order and indices of the ads, the mapping of tracking
 * events and the trimming of the verification URL. The non-linear test decodes one avail three
 * times, changing only the creative type, and expects exactly one of the frame, pause and
 * double-box checks to hold for each.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.addon.common.util.ResourcePool
import org.junit.Assert.assertEquals
import org.junit.Test

class MediaTailorTrackingResponseTest {

    private val json = """
        {"avails": [{
          "availId": "avail-1", "startTime": "PT2M", "startTimeInSeconds": 120.0, "durationInSeconds": 30.0,
          "adBreakTrackingEvents": [{"eventType": "breakStart", "beaconUrls": ["https://track.example/bs"]}],
          "nonLinearAdsList": [],
          "ads": [
            {"adId": "mt-1", "vastAdId": "v-1", "startTimeInSeconds": 120.0, "durationInSeconds": 15.0,
             "adTitle": "First", "mediaFile": "https://cdn.example/1.mp4",
             "trackingEvents": [{"eventType": "impression", "beaconUrls": ["https://track.example/imp1"]},
                                {"eventType": "midpoint", "beaconUrls": ["https://track.example/mid1"]}],
             "adVerifications": [{"vendor": "meter", "javaScriptResource": [{"apiFramework": "omid", "uri": " https://v.example/m.js "}]}],
             "unknownKey": 1},
            {"adId": "mt-2", "vastAdId": "v-2", "startTimeInSeconds": 135.0, "durationInSeconds": 15.0, "trackingEvents": []}
          ]}],
         "nonLinearAvails": [], "nextToken": "t2"}"""

    @Test
    fun anAvailOfTheTrackingResponseBecomesAServerSideMidRollBreak() {
        val response = ResourcePool.jsonParser().decodeFromString(MediaTailorTrackingResponse.serializer(), json)

        val vmapBreak = response.avails.single().vmapAdBreak("Android")
        val adBreak = vmapBreak.toAdvertData(AdOrigin(AdType.SSAI, AdSource.MediaTailor))

        assertEquals("t2", response.nextToken)
        // 120.0 seconds becomes 120_000 ms, with no offset added.
        assertEquals(120_000L, adBreak.startTime)
        // The avail's durationInSeconds (30.0) and the sum of its two 15.0 s ads both come to
        // 30_000 ms, so this check does not show which of them is used.
        assertEquals(30_000L, adBreak.totalDuration)
        assertEquals(AdPositionType.MidRoll, adBreak.positionWithinStream?.type)
        // The identifier comes from vastAdId ("v-1"), not from the MediaTailor adId ("mt-1").
        assertEquals(listOf("v-1", "v-2"), adBreak.ads.map { it.identifier })
        assertEquals(listOf(0, 1), adBreak.ads.map { it.positionWithinAdBreak?.index })
        // The ads' own events come first, in ad order, followed by the break-level breakStart. The
        // second ad adds nothing because its list is empty.
        assertEquals(
            listOf(TrackingType.ADVERT_IMPRESSION, TrackingType.MID_POINT, TrackingType.BREAK_START),
            vmapBreak.trackingEvents.map { it.eventType },
        )
        assertEquals("https://v.example/m.js", adBreak.ads.first().adVerificationData.single().javaScriptResourceUrl)
    }

    @Test
    fun aNonLinearAvailIsAFramePauseOrDoubleBoxBreakByItsCreativeType() {
        // Only staticResourceCreativeType changes between the three decoded avails.
        fun avail(type: String) = ResourcePool.jsonParser().decodeFromString(
            MediaTailorNonLinearAvail.serializer(),
            """{"availId": "n1", "startTime": "PT1M", "startTimeInSeconds": 60.0, "adBreakTrackingEvents": [],
              "nonLinearAdsList": [{"trackingEvents": [], "nonLinearAdList": [
                {"adId": "f1", "staticResource": "https://cdn.example/f.png", "staticResourceCreativeType": "$type"}]}]}""",
        )
        // "null/null" is a literal string in the JSON, not a JSON null.
        val (frame, pause, doubleBox) = listOf("image/png", "text/js_ref", "null/null").map(::avail)

        // isPauseAdBreak is a property, while the other two are functions.
        assertEquals(listOf(true, false, false), listOf(frame.isFrameAdBreak(), frame.isPauseAdBreak, frame.isDoubleBoxAdBreak()))
        assertEquals(listOf(false, true, false), listOf(pause.isFrameAdBreak(), pause.isPauseAdBreak, pause.isDoubleBoxAdBreak()))
        assertEquals(listOf(false, false, true), listOf(doubleBox.isFrameAdBreak(), doubleBox.isPauseAdBreak, doubleBox.isDoubleBoxAdBreak()))
    }
}
