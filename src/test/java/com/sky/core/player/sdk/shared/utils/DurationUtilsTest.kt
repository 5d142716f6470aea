/*
 * Checks the ISO-8601 duration parser and the mapping from a parsed duration to a WindowDuration:
 * the mapping needs an exact length, and the parser applies signs and adds up all fields.
 */
package com.sky.core.player.sdk.shared.utils

import com.sky.core.player.sdk.shared.model.WindowDuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The DVR window of a live stream variant, read from an ISO-8601 duration (OVP stream variable). */
class DurationUtilsTest {

    @Test
    fun isoDurationMapsToWindow() {
        assertEquals(WindowDuration.TwoMinutes, toWindowDuration("PT2M".toIso8601Duration()!!))
        // PT120M is the same length as two hours, so the mapping depends on the length, not on how
        // the string is written.
        assertEquals(WindowDuration.TwoHours, toWindowDuration("PT120M".toIso8601Duration()!!))
        assertEquals(WindowDuration.FourHours, toWindowDuration("PT4H".toIso8601Duration()!!))
        // Half a second over two hours already maps to Unknown.
        assertEquals(WindowDuration.Unknown, toWindowDuration("PT2H0.5S".toIso8601Duration()!!))
    }

    @Test
    fun fieldsAddUpAndSignApplies() {
        // -(3 600 000 + 1 800 000) = -5 400 000 ms.
        assertEquals(-5_400_000L, "-PT1H30M".toIso8601Duration()!!.inWholeMilliseconds)
        // 86 400 000 + 3 600 000 + 60 000 + 1 500 = 90 061 500 ms.
        assertEquals(90_061_500L, "P1DT1H1M1.5S".toIso8601Duration()!!.inWholeMilliseconds)
        // A string that isn't ISO-8601 yields null instead of throwing.
        assertNull("2 hours".toIso8601Duration())
    }
}
