/*
 * Feeds AdInsertionErrorDispatcher ad-session callbacks, collects the AdInsertionException reports
 * it passes to its callback and compares their text. The cases are an advert whose stream format
 * differs from the expected type given at construction, ad data whose breaks hold no adverts, and
 * a parser failure.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdPosition
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.addon.common.error.AdInsertionException
import org.junit.Assert.assertEquals
import org.junit.Test

class AdInsertionErrorDispatcherTest {

    /**
     * A CSAI pre-roll with one advert per given format, named ad0, ad1 and so on; a null format
     * leaves the advert's format unset, and no arguments give a break without adverts.
     */
    private fun adBreak(vararg formats: String?): AdBreakData {
        val position = AdPosition(0, 1, AdPositionType.PreRoll)
        val ads = formats.mapIndexed { i, f ->
            AdData("ad", "ad$i", null, 10_000, status = AdStatus.Unwatched, positionWithinAdBreak = position, streamFormat = f)
        }
        return AdBreakData.Original(
            "b", ads, 10_000, position, AdPlayerType.Separate, AdStreamType.Separate, 0, AdOrigin(AdType.CSAI, AdSource.Freewheel),
        )
    }

    @Test
    fun anAdvertOfAnotherMediaTypeIsReportedOnceUntilTheSessionIsReleased() {
        val reported = mutableListOf<String>()
        val dispatcher = AdInsertionErrorDispatcher("video/mp4") { reported += it.toString() }
        val brk = adBreak("video/mp4", "application/dash+xml", null)

        dispatcher.onAdBreakStarted(brk)
        // ad1 is DASH against the expected video/mp4, so it is reported; after onSessionRelease
        // the same advert is reported again, which gives two identical reports.
        dispatcher.onAdvertStarted(brk.ads[1], brk)
        dispatcher.onSessionRelease()
        dispatcher.onAdvertStarted(brk.ads[1], brk)

        assertEquals(2, reported.size)
        assertEquals(true, reported.all { it.startsWith("AdInsertionException: IncorrectMediaFormat: Advert ad1 is application/dash+xml") })
    }

    @Test
    fun breaksWithoutAnyAdvertAndParseFailuresAreReported() {
        val reported = mutableListOf<AdInsertionException>()
        val dispatcher = AdInsertionErrorDispatcher("video/mp4") { reported += it }

        // Both empty breaks of one delivery make a single report counting 2; the later delivery,
        // whose break has an advert, adds nothing.
        dispatcher.onAdDataReceived(listOf(adBreak(), adBreak()))
        dispatcher.onAdDataReceived(listOf(adBreak("video/mp4")))
        dispatcher.onParsingError(IllegalArgumentException("bad xml"), "Unable to parse Freewheel response")

        assertEquals(
            listOf("NoAdvertsReturned: No adverts in 2 ad breaks", "FailedToParseAdvert: Unable to parse Freewheel response"),
            reported.map { it.toString().removePrefix("AdInsertionException: ") },
        )
    }
}
