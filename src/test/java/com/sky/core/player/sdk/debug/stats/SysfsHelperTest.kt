/*
 * Feeds SysfsHelper temporary files in the /proc stat formats and checks the CPU times it parses,
 * and a null result when the files are missing.
 */
package com.sky.core.player.sdk.debug.stats

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SysfsHelperTest {

    @Test
    fun readsBusyIdleAndAppTimeFromProcFiles() {
        val stat = File.createTempFile("stat", null).apply {
            writeText("cpu  100 10 50 800 40 5 5 0 0 0\ncpu0 1 2 3 4 5 6 7 0 0 0\n")
        }
        val self = File.createTempFile("self", null).apply {
            writeText("123 (my app) S 1 2 3 4 5 6 7 8 9 10 77 20 0 0")
        }
        val helper = SysfsHelper(stat, self)
        // From the cpu line: busy is 100 + 10 + 50 + 5 + 5 = 170 (user, nice, system, irq,
        // softirq) and idle is 800 + 40 = 840 (idle, iowait).
        assertEquals(Pair(170L, 840L), helper.getDeviceCpuTimes())
        // The process name contains a space, yet 77 is still read: it is the 14th field (utime),
        // and the following 20 is not added.
        assertEquals(77L, helper.getAppCpuTime())
        assertNull(SysfsHelper(File("/no/such/file"), File("/no/such/file")).getDeviceCpuTimes())
    }
}
