/*
 * OkHttp interceptor that times each request and reports to the shared NetworkStats, which it
 * looks up through the holder on every call, so a missing instance simply drops the sample. It
 * records the proceed() round trip as latency. For large non-video bodies it then times a read of
 * the whole body and records a BandwidthSample.
 */
package com.sky.core.player.sdk.networkStats

import android.os.SystemClock
import com.sky.core.player.sdk.cvLogger.CvLog
import okhttp3.Interceptor
import okhttp3.Response

class NetworkStatsInterceptor internal constructor(
    private val networkStatsHolder: () -> NetworkStats?
) : Interceptor {

    private val networkStats: NetworkStats?
        get() = networkStatsHolder()

    /**
     * Pulls the entire body into the source's buffer and counts it via a snapshot, which does not
     * consume the bytes, so the caller can still read the body afterwards; a null body counts as
     * 0.
     */
    private fun getResponseByteCount(response: Response): Int {
        return response.body?.run {
            source().run {
                request(Long.MAX_VALUE)
                buffer.snapshot()
            }.size
        } ?: 0
    }

    /**
     * intercept
     *
     * Records a latency sample for every request and a bandwidth sample for
     * non-video responses whose body is at least 256000 bytes long.
     *
     * @param chain getRequest
     * @return response
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        /**
         * Measure latency
         */
        val elapsedTime = SystemClock.elapsedRealtime()
        val response = chain.proceed(request)
        // Covers the rest of the chain up to the returned Response; reading the body is timed
        // separately below.
        val latencyTime = SystemClock.elapsedRealtime() - elapsedTime
        networkStatsHolder()?.addLatencySample(latencyTime)

        CvLog.d(TAG) { "Latency ${latencyTime}ms for ${request.url}, latency samples: ${networkStats?.latencySamples}" }

        /**
         * Return the response early for video content
         */
        val body = response.body ?: return response
        val videoContent = body.contentType()?.type == "video"
        if (videoContent) {
            CvLog.d(TAG) { "Skipping bandwidth sample for video content: ${request.url}" }
            return response
        }

        /**
         * Return the response early if the body is smaller than 256000 bytes
         */
        val bodyLen = body.contentLength()
        // OkHttp reports an unknown length as -1, so such bodies are skipped here as well.
        if (bodyLen < 256_000L) {
            CvLog.d(TAG) { "Skipping bandwidth sample, body too small (${body.contentLength()} bytes): ${request.url}" }
            return response
        }

        /**
         * Measure Bandwidth
         */
        val requestTime = SystemClock.elapsedRealtime()
        val bytesReceived = getResponseByteCount(response)
        val downloadTime = SystemClock.elapsedRealtime() - requestTime
        // A zero download time would make bps divide by zero.
        if (downloadTime == 0L) {
            CvLog.d(TAG) { "Skipping bandwidth sample, download time is zero: ${request.url}" }
            return response
        }
        val bandwidthSample = BandwidthSample(bytesReceived.toLong(), downloadTime)
        networkStatsHolder()?.addBandwidthSample(bandwidthSample)

        CvLog.d(TAG) { "Bandwidth sample: $bytesReceived bytes in ${downloadTime}ms for ${request.url}" }

        return response
    }

    data class BandwidthSample(val bytesTransferred: Long, val elapsedMs: Long) {
        /**
         * Bits per second, e.g. 256000 bytes in 1000 ms gives 256000*1000*8/1000 = 2048000.
         */
        fun bps() = bytesTransferred * 1000 * 8 / elapsedMs
    }

    private companion object {
        private val TAG = NetworkStatsInterceptor::class.java.simpleName
    }
}
