/*
 * Checks which mid-roll breaks AdBreakPolicyAddonImpl enforces when a seek jumps from one position
 * to another. The check runs under different seek rules and with some breaks already watched. Each
 * case builds a fresh addon from the rules, passes it the seek range and breaks, and compares only
 * the start times of the breaks returned.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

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
import org.junit.Assert.assertEquals
import org.junit.Test

class AdBreakPolicyAddonImplTest {

    /**
     * One 15-second mid-roll break starting at startMs, holding one ad with the given status; ids
     * are derived from startMs.
     */
    private fun midRoll(startMs: Long, status: AdStatus = AdStatus.Unwatched): AdBreakData {
        val position = AdPosition(0, 1, AdPositionType.MidRoll)
        val ad = AdData("ad", "ad$startMs", null, 15_000, status = status, positionWithinAdBreak = position)
        return AdBreakData.Original(
            "b$startMs", listOf(ad), 15_000, position, AdPlayerType.Separate, AdStreamType.Separate, startMs,
            AdOrigin(AdType.CSAI, AdSource.Freewheel),
        )
    }

    /**
     * Breaks at 60 s, 120 s and 180 s.
     */
    private val breaks = listOf(midRoll(60_000), midRoll(120_000), midRoll(180_000))

    /**
     * Returns the start times of the enforced breaks, in the order the addon returns them.
     */
    private fun seek(rules: AdBreakSeekRules, from: Long, to: Long, adBreaks: List<AdBreakData> = breaks) =
        AdBreakPolicyAddonImpl(rules).getEnforcedBreaksForSeeking(from, to, adBreaks).map { it.startTime }

    @Test
    fun seekingForwardOverBreaksPlaysTheOneClosestToTheTarget() {
        // With default rules, a seek from 0 to 200 s crosses all three breaks and only the 180 s
        // one is played.
        assertEquals(listOf(180_000L), seek(AdBreakSeekRules(), 0, 200_000))
    }

    @Test
    fun theStrategyChoosesWhichSkippedBreaksArePlayed() {
        // FURTHEST picks the 60 s break, the crossed break furthest from the target; ALL plays all
        // three in start order.
        assertEquals(listOf(60_000L), seek(AdBreakSeekRules(enforcementStrategy = AdBreakSeekPolicyEnforcementStrategy.FURTHEST), 0, 200_000))
        assertEquals(
            listOf(60_000L, 120_000L, 180_000L),
            seek(AdBreakSeekRules(enforcementStrategy = AdBreakSeekPolicyEnforcementStrategy.ALL), 0, 200_000),
        )
    }

    @Test
    fun seekingBackwardPlaysNoBreak() {
        // From 200 s back to 0, the breaks crossed are behind the target, and none is enforced.
        assertEquals(emptyList<Long>(), seek(AdBreakSeekRules(), 200_000, 0))
    }

    @Test
    fun watchedBreaksAreSkippedWhenTheWatchedFlagCounts() {
        // The 180 s break is watched, so only the 60 s break remains unwatched.
        val adBreaks = listOf(midRoll(60_000), midRoll(180_000, AdStatus.Watched))
        val rules = AdBreakSeekRules(ignoreWatchedFlag = false)

        // The watched break is no longer a candidate, so the default choice falls back to the 60 s
        // break.
        assertEquals(listOf(60_000L), seek(rules, 0, 200_000, adBreaks))
    }
}
