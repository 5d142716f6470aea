/*
 * Reads the cumulative CPU times CpuDataCollector diffs between samples: the device's busy and
 * idle jiffies from the aggregate "cpu" line of /proc/stat, and this process's user-mode time
 * (utime) from /proc/self/stat. Either read gives null when the file cannot be read or parsed.
 */
package com.sky.core.player.sdk.debug.stats

import java.io.File

open class SysfsHelper(
    private val procStat: File = File("/proc/stat"),
    private val selfStat: File = File("/proc/self/stat"),
) {

    /**
     * Returns (busy, idle) device CPU time: idle counts idle and iowait, busy the other fields of
     * the aggregate "cpu" line.
     */
    open fun getDeviceCpuTimes(): Pair<Long, Long>? = try {
        val fields = procStat.useLines { lines -> lines.firstOrNull { it.startsWith("cpu ") } }
            ?.trim()?.split(Regex("\\s+"))?.drop(1)?.map { it.toLong() }
        fields?.let {
            val idle = it.getOrElse(3) { 0L } + it.getOrElse(4) { 0L }
            Pair(it.take(8).sum() - idle, idle)
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Returns this process's user-mode CPU time (utime, the 14th field of /proc/self/stat).
     */
    open fun getAppCpuTime(): Long? = try {
        // The command name (2nd field) may hold spaces, so fields are counted after its ')'.
        val text = selfStat.readText()
        text.substring(text.lastIndexOf(')') + 1).trim().split(Regex("\\s+"))
            .getOrNull(11)?.toLong()
    } catch (e: Exception) {
        null
    }
}
