/*
 * Checks DateUtils' duration text: seconds become a clock with minutes and seconds, or hours too,
 * and a clock becomes Spanish words without zero parts. Text that is not a clock comes back as it
 * is, and null gives an empty string.
 */
package com.cylara.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** Video eyebrows show a clip's length as a clock and read it out in words. */
class DateUtilsDurationTest {

    @Test
    fun clockUnderAndOverAnHour() {
        assertEquals("12:21", DateUtils.convertSecondsToHHMMSS(741))
        // 3723 s is 3600 + 120 + 3, so 1 h, 2 min and 3 s, with minutes and seconds padded to two
        // digits; 741 s is 12 × 60 + 21.
        assertEquals("1:02:03", DateUtils.convertSecondsToHHMMSS(3723))
        assertEquals("0:00", DateUtils.convertSecondsToHHMMSS(-5))
    }

    @Test
    fun spokenDurationLeavesOutZeroParts() {
        assertEquals("12 minutos 21 segundos", DateUtils.getDurationDescription("12:21"))
        assertEquals("1 hora 3 segundos", DateUtils.getDurationDescription("1:00:03"))
    }

    @Test
    fun textThatIsNoClockIsKept() {
        assertEquals("EN VIVO", DateUtils.getDurationDescription("EN VIVO"))
        assertEquals("", DateUtils.getDurationDescription(null))
    }
}
