/*
 * Fetches metalist JSON for a provider variant from a set of CDNs and reports each outcome through
 * the emitter. initialise stores the variant id, the CDN endpoints, the current CDN url and an
 * optional development host, and it must succeed before requestData does anything. requestData
 * runs at most one fetch coroutine at a time. That coroutine waits out the minimum poll period,
 * tries the CDNs starting with the current one, and stops at the first success. setCurrentCdnUrl
 * changes which CDN is tried first on later requests, and terminate cancels a running fetch; the
 * mutable fields are shared between these calls and the launched coroutine.
 */
package com.sky.core.player.sdk.liveactions

import androidx.media3.common.C
import com.google.gson.Gson
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApiException
import com.sky.core.player.sdk.addon.networkLayer.NetworkCallResult
import com.sky.core.player.sdk.addon.networkLayer.Request
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.CdnMetalistResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.net.URI
import java.util.Date

/**
 * Service for retrieving and processing CDN metalist information.
 *
 * @property networkApi The [NetworkApi] used for network communications.
 * @property gson The [Gson] for json serialization/deserialization.
 * @property coroutineScope The [CoroutineScope] for coroutine operations.
 * @property settings Configuration settings for the service.
 */
@Suppress("TooGenericExceptionCaught", "TooGenericExceptionThrown")
internal class CdnMetalistServiceImpl(
    private val networkApi: NetworkApi,
    private val gson: Gson,
    private val coroutineScope: CoroutineScope,
    private val cdnMetalistServiceEmitter: CdnMetalistServiceEmitter,
    private val settings: CdnMetalistServiceSettings = CdnMetalistServiceSettings(),
) : CdnMetalistService {

    /**
     * Set only through extractParameters; while it is null, requestData returns without launching
     * anything.
     */
    private var providerVariantId: String? = null
    /**
     * Appended to by extractParameters. Each request works on a reordered copy, so the fetch loop
     * never changes this list.
     */
    private val cdnEndPoints = mutableListOf<OVP.Cdn>()
    /**
     * Holds the first endpoint's url after initialise and can be replaced by setCurrentCdnUrl. It
     * decides only which CDN is tried first, not which host is called.
     */
    private var currentCdnUrl: String? = null
    /**
     * When non-null, this host replaces every CDN host in request urls, so all attempts go to the
     * same place.
     */
    private var devCdnUrl: String? = null
    private var fetchJob: Job? = null
    /**
     * Wall-clock time of the latest attempt. The value 0 means no attempt has been made yet, so
     * the first fetch is never delayed.
     */
    private var lastRequestUpdateTimeMs: Long = 0

    companion object {
        private const val TAG = "CdnMetalistService"
    }

    override fun initialise(
        providerVariantId: String?,
        cdnEndPoints: List<OVP.Cdn>,
        timeshiftMs: Long,
        live: Boolean,
        liveActionsConfiguration: LiveActionsConfiguration,
    ): Boolean {
        CvLog.d(TAG) { "initialise" }
        // The emitter receives the stream parameters even when parameter extraction fails
        // afterwards.
        cdnMetalistServiceEmitter.setStreamParameters(timeshiftMs, live)
        val parametersExtracted = extractParameters(
            providerVariantId = providerVariantId,
            cdnEndPoints = cdnEndPoints,
            liveActionsConfiguration = liveActionsConfiguration,
        )
        if (parametersExtracted) {
            CvLog.d(TAG) { this.cdnEndPoints.joinToString("\n") }
            CvLog.d(TAG) { "initialise successful providerVariantId: ${this.providerVariantId} currentCdnUrl: $currentCdnUrl" }
            return true
        } else {
            CvLog.e(TAG) { "initialise failed" }
            return false
        }
    }

    override suspend fun listenForMetalistEvents() = cdnMetalistServiceEmitter.listen()

    override fun requestData(requestedTimeoutMs: Long) {
        CvLog.d(TAG) { "requestData requestedTimeoutMs: $requestedTimeoutMs" }

        val providerVariantId = providerVariantId
        val currentUrl = currentCdnUrl

        // Ensure service is properly initialized before making requests
        if (providerVariantId == null || currentUrl == null) {
            CvLog.e(TAG) { "Cannot make request - service not properly initialized" }
            return
        }

        // Prevent overlapping fetch operations
        fetchJob?.let {
            // Only a fetch that is still active blocks a new one. A completed or cancelled job is
            // simply replaced.
            if (it.isActive) {
                CvLog.d(TAG) { "Fetch already in progress" }
                return
            }
        }

        fetchJob = coroutineScope.launch {
            delayRequestIfNeeded()
            // The ordering is taken after the delay, so a setCurrentCdnUrl call made during the
            // wait still affects which CDN is tried first.
            val orderedCdns = toOrderedMutableList(cdnEndPoints)

            while (orderedCdns.isNotEmpty()) {
                // Stops between CDN attempts once the job is cancelled, for example by terminate.
                if (!isActive) { break }

                runCatching {
                    val orderedCdn = orderedCdns.first()
                    CvLog.d(TAG) { "first orderedCdn $orderedCdn" }
                    val request = createRequest(
                        cdn = orderedCdn,
                        providerVariantId = this@CdnMetalistServiceImpl.providerVariantId,
                        requestedTimeoutMs = requestedTimeoutMs,
                    )

                    // This is stamped before every attempt, including attempts that fail, so the
                    // next request's delay counts from the last CDN that was tried.
                    lastRequestUpdateTimeMs = Date().time
                    val networkCallResult = networkApi.call(request = request)
                        .recover { e ->
                            // A 304 (not modified) is treated as a successful result
                            if (e is NetworkApiException && e.statusCode == 304) {
                                NetworkCallResult(304, e.responseMessage)
                            } else {
                                throw e
                            }
                        }
                        .getOrThrow()

                    // Parse response
                    gson.fromJson(networkCallResult.response, CdnMetalistResponse::class.java)
                }
                    .onSuccess { response ->
                        CvLog.d(TAG) { "success" }
                        CvLog.d(TAG) { response.toString() }
                        // Clearing the list ends the while loop. On failure the head is removed
                        // instead, so each CDN is tried at most once per request.
                        orderedCdns.clear() // Stop processing CDNs on success
                        // A not-modified answer with an empty body parses to null and emits nothing.
                        response?.let { cdnMetalistServiceEmitter.emitSuccess(it) }
                    }
                    .onFailure { throwable ->
                        CvLog.w(TAG, throwable) { "Failed to fetch from CDN" }
                        // For the list [A, B, C], a failure on A emits an error naming A and moves
                        // on to B. If C then fails, only the exhausted error is emitted, and it
                        // does not include C's cause.
                        val failedCdn = orderedCdns.removeFirst()

                        if (orderedCdns.isEmpty()) {
                            cdnMetalistServiceEmitter.emitError(CdnMetalistEvent.Error(CdnMetalistCdnsExhausted))
                        } else {
                            cdnMetalistServiceEmitter.emitError(CdnMetalistEvent.Error(throwable.toCdnMetalistServiceError(failedCdn.name)))
                        }
                    }
            }

        }
    }

    override fun setCurrentCdnUrl(cdnUrl: String) {
        CvLog.d(TAG) { "setCurrentCdnUrl $cdnUrl" }
        currentCdnUrl = cdnUrl
    }

    override fun terminate() {
        CvLog.d(TAG) { "terminate" }
        fetchJob?.cancel()
        fetchJob = null
        CvLog.d(TAG) { "terminate complete" }
    }

    @Suppress("ThrowsCount")
    private fun extractParameters(
        providerVariantId: String?,
        cdnEndPoints: List<OVP.Cdn>,
        liveActionsConfiguration: LiveActionsConfiguration,
    ): Boolean {
        if (providerVariantId != null) {
            this.providerVariantId = providerVariantId
            CvLog.d(TAG) { "set providerVariantId ${this.providerVariantId}" }
        } else {
            CvLog.e(TAG) { "Missing providerVariantId." }
            return false
        }
        // An empty endpoint list fails here. The providerVariantId has already been stored by this
        // point.
        val currentCdn = cdnEndPoints.firstOrNull()?.url ?: run {
            CvLog.e(TAG) { "Missing primary cdnUrl for endpoints." }
            return false
        }
        this.cdnEndPoints.addAll(cdnEndPoints)
        currentCdnUrl = currentCdn

        // Only a Development configuration sets the override; any other configuration leaves
        // devCdnUrl as it was.
        if (liveActionsConfiguration is LiveActionsConfiguration.Development) {
            devCdnUrl = liveActionsConfiguration.metadataPlaylistCdn
        }
        return true
    }

    private fun createRequest(
        cdn: OVP.Cdn,
        providerVariantId: String?,
        requestedTimeoutMs: Long,
    ): Request {
        CvLog.d(TAG) { "createRequest CDN Url: ${cdn.url}" }
        // Only the host of the CDN url is kept. The scheme, port and path are dropped, and https
        // is always used.
        val cdnUrl = URI.create(cdn.url).toURL().host
        val url = "https://${devCdnUrl ?: cdnUrl}/metalist/api/v1/$providerVariantId"
        CvLog.d(TAG) { "createRequest Url: $url" }

        val adjustedTimeout = getTimeoutIntervalMs(requestedTimeoutMs)
        CvLog.d(TAG) { "adjustedTimeout $adjustedTimeout"  }

        return Request.get(
            url = url,
            headers = mapOf("Accept" to "application/json"),
            timeoutIntervalMs = adjustedTimeout,
        )
    }

    /**
     * The minimum poll period also acts as a floor on the timeout. With the default of 3000, a
     * request for 1000 gives 3000 and a request for 5000 gives 5000.
     */
    private fun getTimeoutIntervalMs(requestedTimeoutMs: Long): Long {
        return if (requestedTimeoutMs == C.TIME_UNSET ||
            requestedTimeoutMs < settings.minPollPeriodMs) {
            settings.minPollPeriodMs
        } else {
            requestedTimeoutMs
        }
    }

    /**
     * Returns whether it waited. If the last attempt was 1000 ms ago and the period is 3000, it
     * suspends for 2000 ms. If the last attempt was more than 3000 ms ago, it does not wait.
     */
    private suspend fun delayRequestIfNeeded(): Boolean {
        if (lastRequestUpdateTimeMs == 0L) return false
        val timeSinceLastRequestMs = Date().time - lastRequestUpdateTimeMs
        if (timeSinceLastRequestMs > settings.minPollPeriodMs) return false
        val delayMs = settings.minPollPeriodMs - timeSinceLastRequestMs
        CvLog.d(TAG) { "delayRequestIfNeeded CDN minPollPeriodMs $delayMs milliseconds" }
        delay(delayMs)
        return true
    }

    /**
     * Moves the CDN whose url equals currentCdnUrl to the front and keeps the rest in their order,
     * so [A, B, C] with current B becomes [B, A, C]. If no url matches, the order is left as it
     * was.
     */
    private fun toOrderedMutableList(cdnEndPoints: List<OVP.Cdn>) : MutableList<OVP.Cdn> {
        val mutableCdns = cdnEndPoints.toMutableList()
        val currentCdnIndex: Int = mutableCdns.indexOfFirst { it.url == currentCdnUrl }
        if (currentCdnIndex >= 0) {
            val currentCdn = mutableCdns[currentCdnIndex]
            mutableCdns.removeAt(currentCdnIndex)
            mutableCdns.add(0, currentCdn)
        }
        return mutableCdns
    }
}
