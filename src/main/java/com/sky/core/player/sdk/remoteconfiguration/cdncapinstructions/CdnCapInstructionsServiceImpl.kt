/*
 * Polls CDN hosts on a coroutine for bitrate cap instructions and passes the latest parsed result
 * to a callback each round. startPoll launches the loop. fetchInstructions tries the hosts with
 * the current CDN first, and doFetch stores each successful parse in cachedCdnInstructions. The
 * callback and the next poll delay both read that field. setCurrentCdnUrl changes the host order
 * from the next round on, and endPoll cancels the loop.
 */
package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.CdnCapInstructionsData
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.exception.CdnCapInstructionsException
import java.io.InterruptedIOException
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class CdnCapInstructionsServiceImpl(
    private val cachingOkHttpClient: OkHttpClient,
    private val gson: Gson,
    private val coroutineScope: CoroutineScope,
    private val settings: CdnCapInstructionsServiceSettings = CdnCapInstructionsServiceSettings(),
) : CdnCapInstructionsService {
    /**
     * Holds the last successful parse across rounds and stays null until the first success, so a
     * round where every host fails still reports the previous value.
     */
    private var cachedCdnInstructions: CdnCapInstructionsData? = null
    /**
     * Compared against OVP.Cdn.url to decide which host is tried first.
     */
    private var currentCdnUrl: String? = null
    private var fetchJob: Job? = null

    private fun doFetch(host: String): CdnCapInstructionsData? =
        try {
            // With the default settings this gives an https URL on port 443, followed by the host
            // and the fixed path.
            val uri = "${settings.scheme}://$host:${settings.port}$Endpoint"
            val request = Request.Builder().url(uri).build()
            cachingOkHttpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful && (response.code == http200 || response.code == http304)) {
                    handleHappyPath(response)
                } else {
                    handleUnhappyPath(response)
                }
            }
            // If the body was null, this still returns the previously cached value.
            cachedCdnInstructions
        } catch (e: Exception) {
            // Timeouts arrive as InterruptedIOException and are rethrown as Timeout, although the
            // logged figure is the client's connect timeout.
            if (e is InterruptedIOException) {
                val timeout = cachingOkHttpClient.connectTimeoutMillis
                logError(e, "Cap instructions request timed out after ${timeout}ms")
                throw CdnCapInstructionsException.Timeout(Endpoint)
            }
            logError(e, CdnInstructionsRequestFailed)
            // Other failures, including the typed exceptions from the response handlers, are
            // logged and rethrown unchanged.
            throw e
        }

    /**
     * Stops at the first host whose fetch does not throw. A failing host is logged and dropped,
     * and if every host fails the cache keeps its earlier value.
     */
    private fun fetchInstructions(cdnEndPoints: List<OVP.Cdn>) {
        val orderedList = cdnEndPoints.toOrderedMutableList()
        while (orderedList.isNotEmpty()) {
            val nextCdn = orderedList.first()
            try {
                // A malformed URL throws here and is handled like a failed fetch.
                val host = URI.create(nextCdn.url).toURL().host
                doFetch(host = host)
                break
            } catch (e: Exception) {
                logError(e, "Exception: $nextCdn")
                orderedList.removeAt(0)
            }
        }
    }

    /**
     * For example, a TTL of 30 gives 30000 ms, and with nothing cached the delay is 60000 ms.
     */
    private fun getPollDelay(): Long =
        cachedCdnInstructions?.let { 1000L * it.timeToLiveSeconds }
            ?: defaultPollIntervalMilliseconds

    private fun handleHappyPath(response: Response) {
        // A null body leaves the cache as it was.
        response.body?.string()?.let { bodyString ->
            try {
                cachedCdnInstructions = gson.fromJson(bodyString, CdnCapInstructionsData::class.java)
                CvLog.d(Tag) { "Cached CDN caps: $cachedCdnInstructions" }
            } catch (e: JsonSyntaxException) {
                // fetchInstructions treats Malformed as a failed host and moves on to the next
                // one.
                throw CdnCapInstructionsException.Malformed(Endpoint)
            }
        }
    }

    private fun handleUnhappyPath(response: Response) {
        val message = "Something went wrong: ${response.code}"
        logError(null, message)
        throw CdnCapInstructionsException.UnexpectedResponse(Endpoint)
    }

    private fun logError(
        e: Exception? = null,
        message: String,
    ) {
        CvLog.w(Tag, e) { message }
    }

    // Moves the currently used CDN to the front so it is tried first.
    private fun List<OVP.Cdn>.toOrderedMutableList(): MutableList<OVP.Cdn> {
        val mutableList = toMutableList()
        // For example, with A, B, C and current B, the order becomes B, A, C; if nothing matches,
        // the order is kept.
        val currentCdnIndex = mutableList.indexOfFirst { it.url == currentCdnUrl }
        if (currentCdnIndex >= 0) {
            val currentCdn = mutableList.removeAt(currentCdnIndex)
            mutableList.add(0, currentCdn)
        }
        return mutableList
    }

    override fun endPoll() {
        // Cancellation takes effect at the loop's next suspension point, the delay.
        fetchJob?.cancel()
        fetchJob = null
    }

    override fun setCurrentCdnUrl(cdnUrl: String) {
        currentCdnUrl = cdnUrl
    }

    override fun startPoll(
        cdnEndPoints: List<OVP.Cdn>,
        onData: (CdnCapInstructionsData?) -> Unit,
    ) {
        // Returns early and leaves any running poll untouched.
        if (cdnEndPoints.isEmpty()) {
            CvLog.d(Tag) { EmptyEndPointsMessage }
            return
        }
        CvLog.d(Tag) { StartPollMessage }
        // Keeps a single loop, because the running job is cancelled before it is replaced.
        if (fetchJob?.isActive == true) {
            fetchJob?.cancel()
        }

        fetchJob =
            coroutineScope.launch {
                CvLog.d(Tag) { PollStartMessage }
                while (isActive) {
                    fetchInstructions(cdnEndPoints = cdnEndPoints)
                    // Runs every round even when all hosts failed, so it may receive stale
                    // instructions or null.
                    onData(cachedCdnInstructions)
                    val delayTimeMilliseconds: Long = getPollDelay()
                    delay(delayTimeMilliseconds)
                }
            }
    }

    companion object {
        private const val Tag = "CapInstructionsService"
        private const val Endpoint = "/caas/bitrate/cap-instructions.json"
        private const val EmptyEndPointsMessage = "Empty endpoints list, can't start polling"
        private const val CdnInstructionsRequestFailed = "CDN instructions request failed"
        private const val http200 = 200
        private const val http304 = 304
        private const val StartPollMessage: String = "Maybe we should start poll capping instructions?"
        private const val PollStartMessage: String = "yes, start poll of capping instructions"
        private const val defaultPollIntervalMilliseconds: Long = 60000L
    }
}
