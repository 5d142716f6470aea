/*
 * Checks conversion of ad-break start times between separate and stitched timelines: toStitched
 * shifts each separate break by the durations of the separate breaks before it, and toSeparate
 * restores the original starts.
 */
package com.sky.core.player.addon.common.ads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdBreakTimelineTest {

    /**
     * An unstitched SSAI mid-roll with no adverts, its identifier built from its start, e.g. start
     * 100 gives "b100".
     */
    private fun separateBreak(start: Long, duration: Long) = AdBreakData.Original(
        identifier = "b$start",
        ads = emptyList<AdData>(),
        totalDuration = duration,
        positionWithinStream = AdPosition(0, 1, AdPositionType.MidRoll),
        playerType = AdPlayerType.Main,
        streamType = AdStreamType.Separate,
        startTime = start,
        eventSource = AdOrigin(AdType.SSAI, AdSource.MediaTailor),
    )

    @Test
    fun separateBreaksBecomeStitchedByAddingEarlierBreakDurations() {
        val stitched = listOf(separateBreak(100, 30), separateBreak(200, 20)).toStitched()

        // The first break keeps 100; the second moves from 200 to 200 + 30 = 230.
        assertEquals(listOf(100L, 230L), stitched.map { it.stitchedStartTime })
        assertTrue(stitched.hasStitchedStartTime())
        assertEquals(listOf(100L, 200L), stitched.toSeparate().map { it.separateStartTime })
    }

    @Test
    fun aBreakAlreadyStitchedAddsNothingToTheLaterBreaksStartTimes() {
        // The pre-stitched break's 10 is not added, so 100 stays 100 and 200 becomes 200 + 30 =
        // 230.
        val stitched = listOf(listOf(separateBreak(50, 10)).toStitched().single(), separateBreak(100, 30), separateBreak(200, 20)).toStitched()

        assertEquals(listOf(50L, 100L, 230L), stitched.map { it.stitchedStartTime })
    }

    @Test(expected = IllegalArgumentException::class)
    fun aSeparateBreakHasNoStitchedStartTime() {
        separateBreak(100, 30).stitchedStartTime
    }

    @Test
    fun anSsaiModifiedBreakKeepsItsFirstStartTime() {
        // Modified with 450, the break keeps 600 as its stitched start and 450 as its separate
        // start, and a list holding it does not count as stitched.
        val modified = separateBreak(600, 30).makeSSAIModified(450)

        assertEquals(600L, modified.stitchedStartTime)
        assertEquals(450L, modified.separateStartTime)
        assertFalse(listOf<AdBreakData>(modified).hasStitchedStartTime())
    }
}
