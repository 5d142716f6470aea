/*
 * Keeps rolling network measurements for the player. Latency and bandwidth samples arrive through
 * addLatencySample and addBandwidthSample, are stored in bounded synchronized lists, and are each
 * fed to a HarmonicMean. Every mean that gets computed is published as a Long into a state flow. A
 * default-network callback registered at construction calls reset whenever a network becomes
 * available or is lost, so samples from one connection never mix with another's. reset clears the
 * lists, both means and both flows together.
 */
package com.sky.core.player.sdk.networkStats

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NetworkStats internal constructor(
    private val context: Context,
    private val connectivityManager: ConnectivityManager
) {
    /**
     * Synchronized so that the network callback's reset and the add methods can touch the lists
     * from different threads.
     */
    private val mutableLatencySamples = Collections.synchronizedList(mutableListOf<Long>())
    private val mutableBandwidthSamples =
        Collections.synchronizedList(mutableListOf<NetworkStatsInterceptor.BandwidthSample>())

    private val latencyHarmonicMean = HarmonicMean(2, 5)
    private val bandwidthHarmonicMean =
        HarmonicMean(10, 10)

    /**
     * Null means no mean has been published yet, either before calculate first yields a value or
     * right after reset.
     */
    private val mutableLatencyStateFlow: MutableStateFlow<Long?> = MutableStateFlow(null)
    private val mutableBandwidthStateFlow: MutableStateFlow<Long?> = MutableStateFlow(null)

    init {
        registerForNetworkChangesApi24AndAbove()
    }

    private val latencyStateFlow: StateFlow<Long?> = mutableLatencyStateFlow
    private val bandwidthStateFlow: StateFlow<Long?> = mutableBandwidthStateFlow

    internal val latencySamples get() = mutableLatencySamples as List<Long>

    internal val bandwidthSamples get() = mutableBandwidthSamples as List<NetworkStatsInterceptor.BandwidthSample>

    private fun registerForNetworkChangesApi24AndAbove() {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                reset()
            }

            override fun onLost(network: Network) {
                reset()
            }
        })
    }

    internal fun addBandwidthSample(bandwidthSample: NetworkStatsInterceptor.BandwidthSample) {
        if (bandwidthSample.bytesTransferred > 0 && bandwidthSample.elapsedMs > 0) {
            // Once 10 samples are held, the oldest is dropped before the new one is added, so the
            // list never grows past bandwidthSampleMaxCapacity.
            synchronized(mutableBandwidthSamples) {
                if (mutableBandwidthSamples.size == bandwidthSampleMaxCapacity) {
                    mutableBandwidthSamples.removeFirst()
                }
                mutableBandwidthSamples.add(bandwidthSample)
            }
            bandwidthHarmonicMean.add(bandwidthSample.bps())
            // The flow only changes when calculate yields a value; otherwise it keeps its previous
            // value or null.
            bandwidthHarmonicMean.calculate()?.let { calculatedHarmonicMean ->
                mutableBandwidthStateFlow.value = calculatedHarmonicMean.toLong()
            }
        }
    }

    internal fun addLatencySample(latencyInMs: Long) {
        if (latencyInMs > 0) {
            synchronized(mutableLatencySamples) {
                if (mutableLatencySamples.size == latencySampleMaxCapacity) {
                    mutableLatencySamples.removeFirst()
                }
                mutableLatencySamples.add(latencyInMs)
            }
            latencyHarmonicMean.add(latencyInMs)
            latencyHarmonicMean.calculate()?.let { calculatedHarmonicMean ->
                mutableLatencyStateFlow.value = calculatedHarmonicMean.toLong()
            }
        }
    }

    internal fun reset() {
        mutableLatencySamples.clear()
        latencyHarmonicMean.reset()
        mutableLatencyStateFlow.value = null

        mutableBandwidthSamples.clear()
        bandwidthHarmonicMean.reset()
        mutableBandwidthStateFlow.value = null
    }

    private companion object {
        private const val latencySampleMaxCapacity = 5
        private const val bandwidthSampleMaxCapacity = 10
    }
}
