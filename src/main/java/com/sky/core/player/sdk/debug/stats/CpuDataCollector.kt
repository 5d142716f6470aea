/*
 * Measures device and app CPU usage percentages between successive collect calls from cumulative
 * times read through SysfsHelper. Each call diffs the new readings against those stored by the
 * previous call and then stores the new ones, so the first call measures from zero. Any failure is
 * logged and reported as zero usage.
 */
package com.sky.core.player.sdk.debug.stats

import android.os.Build
import com.sky.core.player.sdk.cvLogger.CvLog

/**
 * Collects CPU usage data.
 *
 * It measures CPU usage percentage of both the device and the application.
 *
 * @param sysfsHelper Provides access to the relevant system files.
 */
class CpuDataCollector(
    private val sysfsHelper: SysfsHelper = SysfsHelper(),
) : DataCollector {

    private var prevDeviceTotal: Long = 0
    private var prevDeviceIdle: Long = 0
    private var prevAppUserModeTime: Long = 0

    override suspend fun collect(): Any = try {
        getCpuUsageStats()
    } catch (e: Throwable) {
        CvLog.e(TAG) { "Failed to collect CPU usage: $e" }
        CpuData(0f, 0f)
    }

    override fun tag(): String = TAG

    /**
     * Collection is reported as supported only below Android O (API 26).
     */
    override fun isSupported(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O

    /**
     * Computes the device and app CPU usage percentages since the previous call, from the
     * device's total and idle CPU times and the app's CPU time.
     * */
    private fun getCpuUsageStats(): CpuData {
        val deviceTimes = sysfsHelper.getDeviceCpuTimes()

        var deviceUsage = 0f
        var appUsage = 0f

        if (deviceTimes != null) {
            val deviceTotalTimeDiff = deviceTimes.first - prevDeviceTotal
            val deviceIdleTimeDiff = deviceTimes.second - prevDeviceIdle

            // calculate device cpu usage percentage
            deviceUsage =
                100f * deviceTotalTimeDiff / (deviceIdleTimeDiff + deviceTotalTimeDiff).toFloat()

            val appUserModeTime = sysfsHelper.getAppCpuTime()?.toLong()
            // A value of -1 marks app usage as unavailable when the app CPU time cannot be read.
            if (appUserModeTime == null) {
                appUsage = -1f
            } else {
                val appTotalTime =
                    deviceTimes.first + deviceTimes.second - (prevDeviceTotal + prevDeviceIdle)

                val appTimeDiff = appUserModeTime - prevAppUserModeTime
                // The first successful app reading yields no percentage, because there is no
                // earlier app time to diff against, so appUsage stays 0.
                if (prevAppUserModeTime > 0) {
                    appUsage = 100f * appTimeDiff / appTotalTime.toFloat()
                }
                prevAppUserModeTime = appUserModeTime
            }

            prevDeviceTotal = deviceTimes.first
            prevDeviceIdle = deviceTimes.second
        }

        return CpuData(deviceUsage, appUsage)
    }

    companion object {
        private const val TAG = "cpu"
    }
}
