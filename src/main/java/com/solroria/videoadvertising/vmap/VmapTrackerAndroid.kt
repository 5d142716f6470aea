/*
 * Fires VMAP ad-break tracking beacons. The public track methods select the break's tracking
 * events of one type, drop null or empty URLs, and put the error code in place of the URL-encoded
 * error macro when a code is given. Each remaining URL is then sent as a GET request on a
 * background IO coroutine. All requests share one scope and one network service, and every call
 * returns without waiting for its requests.
 */
package com.solroria.videoadvertising.vmap

import com.solroria.videoadvertising.common.services.NetworkService
import com.solroria.videoadvertising.vast.constants.VastMacros
import com.solroria.videoadvertising.vmap.constants.VmapErrorCode
import com.solroria.videoadvertising.vmap.models.VmapAdBreak
import com.solroria.videoadvertising.vmap.models.VmapTrackingEvent
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object VmapTrackerAndroid: VmapTracker {
    internal var networkService = NetworkService()

    /**
     * SupervisorJob keeps one failed request batch from cancelling the scope, so later tracking
     * calls can still launch.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun trackBreakStart(adBreak: VmapAdBreak) = trackEvent(VmapTrackingEvent.Type.BreakStart, adBreak)
    override fun trackBreakEnd(adBreak: VmapAdBreak) = trackEvent(VmapTrackingEvent.Type.BreakEnd, adBreak)
    override fun trackEventUrls(urls: Array<String>) = trackUrls(urls)
    override fun trackBreakError(adBreak: VmapAdBreak, code: VmapErrorCode) = trackEvent(VmapTrackingEvent.Type.Error, adBreak, code)

    private fun findBeaconsByType(adBreak: VmapAdBreak, type: VmapTrackingEvent.Type): Array<VmapTrackingEvent> {
        return adBreak.trackingEvents.filter { beacon -> beacon.event == type }.toTypedArray()
    }

    private fun trackEvent(type: VmapTrackingEvent.Type, adBreak: VmapAdBreak, code: VmapErrorCode? = null) {
        var urls = findBeaconsByType(adBreak, type).map { beacon -> beacon.url ?: "" }.filter { url -> url.isNotEmpty() }
        if (code !== null) {
            // The macro is matched in its URL-encoded form, as it appears inside stored beacon
            // URLs; with a code of 303, each such occurrence becomes "303".
            val find = URLEncoder.encode(VastMacros.ERROR_CODE.macro, "utf-8")
            val replace = code.code.toString()

            urls = urls.map { url ->
                url.replace(find, replace)
            }
        }

        if (urls.isNotEmpty()) {
            trackUrls(urls.toTypedArray())
        }
    }

    private fun trackUrls(urls: Array<String>) {
        coroutineScope.launch {
            for (url in urls) {
                makeTrackingRequest(url)
            }
        }
    }

    private suspend fun makeTrackingRequest(url: String) {
        networkService.makeGetRequest(url, 10L)
    }
}
