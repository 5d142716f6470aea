package com.solroria.videoadvertising.vmap

import com.solroria.videoadvertising.vmap.constants.VmapErrorCode
import com.solroria.videoadvertising.vmap.models.VmapAdBreak

/**
 * Exposes Vmap specific tracking capabilities.
 */
interface VmapTracker {
    /**
     * Fires the tracking URLs for the start of an ad break.
     */
    fun trackBreakStart(adBreak: VmapAdBreak)

    /**
     * Fires the tracking URLs for the end of an ad break.
     */
    fun trackBreakEnd(adBreak: VmapAdBreak)

    /**
     * Fires the error tracking URLs of an ad break.
     */
    fun trackBreakError(adBreak: VmapAdBreak, code: VmapErrorCode)

    /**
     * Fires extension Event URLS.
     */
    fun trackEventUrls(urls: Array<String>)
}
