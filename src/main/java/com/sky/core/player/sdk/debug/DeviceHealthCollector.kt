/*
 * Periodically samples device health by running a set of data collectors in parallel on each tick
 * of an injected ticker channel and merging their results into one DeviceHealth report passed to a
 * callback. start stores the collectors, registers them as video debug event listeners and
 * launches the tick loop in the async scope. stop cancels the ticker, unregisters the collectors
 * and clears the list, after which collectData does nothing. Readings that no collector supplies
 * fall back to -1, except CPU usage, which stays null.
 */
package com.sky.core.player.sdk.debug

import android.content.Context
import com.sky.core.player.addon.common.playout.DeviceHealth
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.TickerArgs
import com.sky.core.player.sdk.debug.stats.BufferHealthData
import com.sky.core.player.sdk.debug.stats.BufferHealthDataCollector
import com.sky.core.player.sdk.debug.stats.CpuData
import com.sky.core.player.sdk.debug.stats.CpuDataCollector
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.debug.stats.MemoryData
import com.sky.core.player.sdk.debug.stats.MemoryDataCollector
import com.sky.core.player.sdk.debug.stats.NetworkData
import com.sky.core.player.sdk.debug.stats.NetworkDataCollector
import com.sky.core.player.sdk.debug.stats.PlaybackData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.kodein.di.DI
import org.kodein.di.instance

class DeviceHealthCollector(
    private val videoDebugEventProvider: VideoDebugEventProvider,
    kodein: DI
) {

    private val configuration: Configuration by kodein.instance()
    private val asyncCoroutineScope: CoroutineScope by kodein.instance(tag = "ASYNC_COROUTINE_SCOPE")
    /**
     * Reading configuration here forces the lazy injection to resolve at construction; the value
     * sets the tick period given to the ticker.
     */
    private val samplingInterval: Long = configuration.analyticsEventsSamplingMilliseconds
    private val tickerChannel: ReceiveChannel<Unit> by kodein.instance(
        arg = TickerArgs(samplingInterval, asyncCoroutineScope.coroutineContext)
    )
    /**
     * Null before start and after stop; collectData skips a tick while it is null.
     */
    private var dataCollectors: List<DataCollector>? = null

    private suspend fun collectData(deviceHealthResponse: (DeviceHealth) -> Unit) {
        // Each supported collector runs as its own async task and awaitAll waits for all of them;
        // if one fails, awaitAll throws and no report is sent for that tick.
        dataCollectors?.also { dataCollectorList ->
            val collectors = try {
                supervisorScope {
                    dataCollectorList
                        .filter { it.isSupported() }
                        .map { async { it.collect() } }.awaitAll()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                return
            }

            // Bandwidth is reported in bits per second; convert to bytes
            val bandwidthBytesPerSecond = collectors.filterIsInstance<NetworkData>()
                .firstOrNull()?.bandwidthBps?.div(8) ?: -1L

            // Results are matched by type, so only the first result of each data class is used.
            val cpuData = collectors.filterIsInstance<CpuData>().firstOrNull()
            val cpuAppUsageAsFloat = cpuData?.appUsage
            val cpuDeviceUsageAsFloat = cpuData?.deviceUsage

            val usedMemoryInPercentage = collectors.filterIsInstance<MemoryData>()
                .firstOrNull()?.native?.percentage

            val bufferHealthValue = collectors.filterIsInstance<BufferHealthData>()
                .firstOrNull()?.bufferInMs

            val playbackPosition = collectors.filterIsInstance<PlaybackData>().firstOrNull()?.playbackPosition

            // For example, 8,000,000 bps becomes 1,000,000 bytes per second, and a missing buffer
            // reading is reported as -1.
            deviceHealthResponse(
                DeviceHealth(
                    bandwidth = bandwidthBytesPerSecond,
                    appCpuLoad = cpuAppUsageAsFloat,
                    systemCpuLoad = cpuDeviceUsageAsFloat,
                    memoryLoad = usedMemoryInPercentage ?: -1F,
                    bufferHealth = bufferHealthValue ?: -1L,
                    playbackPosition = playbackPosition ?: -1L
                )
            )
        }
    }

    fun start(
        dataCollector: List<DataCollector>,
        deviceHealthResponse: (DeviceHealth) -> Unit
    ) {
        dataCollectors = dataCollector
        dataCollector.forEach(videoDebugEventProvider::registerVideoDebugEventListener)
        // The loop ends when stop cancels the channel; each collection finishes before the next
        // tick is read.
        asyncCoroutineScope.launch {
            for (tick in tickerChannel) {
               collectData(deviceHealthResponse)
            }
        }
    }

    fun stop() {
        tickerChannel.cancel()
        dataCollectors?.forEach(videoDebugEventProvider::unregisterVideoDebugEventListener)
        dataCollectors = null
    }

    companion object {
        /**
         * A sampling interval of zero or less gives an empty list, and start then still sends a
         * report each tick with bandwidth, memory, buffer and position at -1 and CPU usage null.
         */
        fun getDataCollectors(context: Context, samplingInterval: Long): List<DataCollector> {
            if (samplingInterval > 0L) return listOf(
                CpuDataCollector(),
                MemoryDataCollector(context),
                NetworkDataCollector(),
                BufferHealthDataCollector(samplingInterval)
            )
            return emptyList()
        }
    }
}
