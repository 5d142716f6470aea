/*
 * Builds ad tag URIs from one 30 s midroll cue carrying an affiliate CAID and checks how the
 * specialMidrolls player var decides whether that CAID changes the request. With the flag on, the
 * options' station value is appended to the csid and the CAID's key and value become a query
 * parameter. With it off, both are left out.
 */
package com.solroria.main.ads.adapters

import com.solroria.androidadinsertion.model.CAID
import com.solroria.common.models.AdOptions
import com.solroria.common.models.PlayerVars
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.main.ads.models.ScteAdCue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FWAdManagerTest {

    /**
     * Only the CAID varies between tests. The URI's caid comes out as this cue's asset id, not the
     * options' assetId of "a".
     */
    private fun cue(caid: CAID?) = ScteAdCue(
        id = "brk-1", index = 1, segmentIdx = 5, preroll = false,
        duration = Seconds(30), scteDuration = Seconds(30), pdt = ReTime.ZERO_TIME, elapsed = ReTime.ZERO_TIME,
        timeRange = ReTime.ZERO_TIME..Seconds(30), scteTag = null, spliceDescriptor = null,
        caid = caid, assetId = "asset-1", count = 0
    )

    private fun options(specialMidrolls: Boolean) = AdOptions(
        assetId = "a",
        playerVars = PlayerVars().apply {
            this.specialMidrolls = specialMidrolls
            adSettings.csid = "base"
        },
        uuid = "u", uoo = "1", did = "device", stationValue = "WXYZ"
    )

    @Test
    fun affiliateCueAddsStationToCsidAndItsKeyValueToTheRequest() {
        val uri = FWAdManager().getAdTagUriForAdCues(
            listOf(cue(CAID("cuetype=affiliate&key=station&value=K123"))), true, false, 0, 640, 360, options(true)
        )

        // These options set no server URL, so this host comes from the adapter's defaults.
        assertTrue(uri, uri.contains("29773.v.fwmrm.net/ad/g/1?nw="))
        assertTrue(uri, uri.contains("&csid=base_WXYZ&"))
        assertTrue(uri, uri.contains("&caid=asset-1&"))
        assertTrue(uri, uri.contains("&station=K123"))
        // uoo=1 (user opted out) sends an empty device id
        assertTrue(uri, uri.contains("&_fw_did=&uoo=1"))
    }

    @Test
    fun specialCueIsIgnoredWhenSpecialMidrollsAreOff() {
        val uri = FWAdManager().getAdTagUriForAdCues(
            listOf(cue(CAID("cuetype=affiliate&key=station&value=K123"))), true, false, 0, 640, 360, options(false)
        )
        // The csid is the configured base with no station suffix.
        assertTrue(uri, uri.contains("&csid=base&"))
        assertEquals(false, uri.contains("station=K123"))
    }
}
