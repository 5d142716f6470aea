/*
 * Checks the client-side ad break manager from received breaks to the engine's breaks and back.
 * The test feeds breaks in main-content time to onAdBreaksReceived and reads their stitched start
 * times from obtainAdBreaks. It then calls processVodCSAIHelioAdBreaks to produce engine breaks,
 * whose ids obtainMappedAdBreak resolves back to the source break. Ads the mapper cannot use come
 * out through its failure callback.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.AdOrigin
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.addon.common.ads.AdStreamType
import com.sky.core.player.addon.common.ads.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Client-side ad breaks: stitched into the main content's timeline, mapped to the engine's breaks and back by id. */
@RunWith(RobolectricTestRunner::class)
class CSAIAdBreakManagerImplTest {

    /**
     * Each ad lasts 10 000 ms and uses its id as both name and identifier; a null url gives an ad
     * with no stream.
     */
    private fun ad(id: String, url: String?) =
        AdData(name = id, identifier = id, advertiser = null, duration = 10_000, streamUrl = url, status = AdStatus.Unwatched, positionWithinAdBreak = null)

    /**
     * The break's total duration is the sum of its ads, so a two-ad break lasts 20 000 ms; its
     * start is in main-content milliseconds.
     */
    private fun adBreak(id: String, start: Long, vararg ads: AdData) = AdBreakData.Original(
        identifier = id, ads = ads.toList(), totalDuration = ads.sumOf { it.duration }, positionWithinStream = null,
        playerType = AdPlayerType.Main, streamType = AdStreamType.Separate, startTime = start,
        eventSource = AdOrigin(AdType.CSAI, AdSource.Freewheel),
    )

    @Test
    fun breaksAreStitchedMappedAndFoundByTheEngineId() {
        val failedAds = mutableListOf<String>()
        // The mapper's first callback is ignored; the second records the identifier of every ad it
        // reports as failed.
        val manager = CSAIAdBreakManagerImpl(CSAIAdBreakMapperImpl({ _, _ -> }, { _, adData, _ -> failedAds += adData.identifier }))
        manager.onAdBreaksReceived(
            listOf(
                adBreak("pre", 0, ad("a1", "http://ads.test/a1.mp4")),
                adBreak("mid", 60_000, ad("a2", "http://ads.test/a2.mp4"), ad("a3", null)),
            )
        )
        // In the stitched timeline the mid-roll starts after the pre-roll's 10 s.
        assertEquals(listOf(0L, 70_000L), manager.obtainAdBreaks().map { it.startTime })

        // Returns one id per received break, hence two.
        val ids = manager.processVodCSAIHelioAdBreaks()
        assertEquals(2, ids.size)
        // single fails unless exactly one engine break maps back to the source break named mid.
        val mid = manager.obtainMappedAdBreaks().single { manager.obtainMappedAdBreak(it.id)?.identifier == "mid" }
        // The engine gets the main-content offset (µs) and only the ads it can play.
        assertEquals(60_000_000L, mid.timeOffset)
        // a3 has no stream URL, so only a2 reaches the engine.
        assertEquals(listOf("a2"), mid.ads.map { it.adId })
        assertEquals(listOf("a3"), failedAds)
    }
}
