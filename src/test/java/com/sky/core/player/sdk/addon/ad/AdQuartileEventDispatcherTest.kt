/*
 * Feeds playhead positions of a one-second ad to AdQuartileEventDispatcher, then checks which
 * quartiles its callback received and in what order. The callback only appends the quartile and
 * ignores the ad and break passed with it. The first test also shows that completion is sent by a
 * separate call.
 */
package com.sky.core.player.sdk.addon.ad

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
import com.sky.core.player.addon.common.ads.Quartile
import org.junit.Assert.assertEquals
import org.junit.Test

class AdQuartileEventDispatcherTest {

    /**
     * A one-second, unwatched ad, the only one in its pre-roll break.
     */
    private val ad = AdData(
        name = "ad", identifier = "a1", advertiser = null, duration = 1000, status = AdStatus.Unwatched,
        positionWithinAdBreak = AdPosition(0, 1, AdPositionType.PreRoll),
    )
    /**
     * The break holding that ad, with the same one-second duration and pre-roll position.
     */
    private val adBreak = AdBreakData.Original(
        "b1", listOf(ad), 1000, AdPosition(0, 1, AdPositionType.PreRoll), AdPlayerType.Main,
        AdStreamType.InStream, 0, AdOrigin(AdType.CSAI, AdSource.Freewheel),
    )

    @Test
    fun eachQuartileIsSentOnceAsThePlayheadMoves() {
        // Traced: 100 sends nothing; 300 passes 250 and sends FIRST; 400 sends nothing, as FIRST
        // is already sent; 600 sends MID; 800 sends THIRD; 900 sends nothing. The completion call
        // then adds VIEWED_TO_COMPLETION.
        val dispatcher = AdQuartileEventDispatcher(duration = 1000)
        val sent = mutableListOf<Quartile>()

        listOf(100L, 300L, 400L, 600L, 800L, 900L).forEach { position ->
            dispatcher.dispatchEventOnce(position, { quartile, _, _ -> sent += quartile }, ad, adBreak)
        }
        dispatcher.dispatchCompletionEvent({ quartile, _, _ -> sent += quartile }, ad, adBreak)

        assertEquals(
            listOf(Quartile.FIRST_QUARTILE, Quartile.MID_POINT, Quartile.THIRD_QUARTILE, Quartile.VIEWED_TO_COMPLETION),
            sent,
        )
    }

    @Test
    fun aPositionOnAQuartileMarkSendsThatQuartile() {
        // 250, 500 and 750 lie exactly on the marks, and each sends its quartile, so reaching a
        // mark counts as passing it.
        val dispatcher = AdQuartileEventDispatcher(duration = 1000)
        val sent = mutableListOf<Quartile>()

        listOf(250L, 500L, 750L).forEach { position ->
            dispatcher.dispatchEventOnce(position, { quartile, _, _ -> sent += quartile }, ad, adBreak)
        }

        assertEquals(listOf(Quartile.FIRST_QUARTILE, Quartile.MID_POINT, Quartile.THIRD_QUARTILE), sent)
    }
}
