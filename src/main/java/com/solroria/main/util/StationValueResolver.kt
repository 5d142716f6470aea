package com.solroria.main.util

import com.solroria.main.datasources.affiliates.Affiliate
import com.solroria.main.datasources.dma.Dma
import timber.log.Timber

/**
 * Finds the station code for ad requests from the DMA and affiliates data sources.
 */
object StationValueResolver {

    /** Used when no DMA code is present or no affiliate matches it. */
    const val DEFAULT_STATION_CODE = "XXXX"

    /**
     * Uses only the first DMA code and the first affiliate with an equal code.
     */
    @JvmStatic
    fun resolveCode(dma: Dma, affiliates: List<Affiliate>?): String {
        val dmaCode = dma.dma?.firstOrNull()
        if (dmaCode == null) {
            Timber.i("No DMA present, Setting default station code")
            return DEFAULT_STATION_CODE
        }
        val stationCode = affiliates?.firstOrNull { it.dmaCode == dmaCode }?.station ?: DEFAULT_STATION_CODE
        Timber.i("DMA present, matching %s to %s", dmaCode, stationCode)
        return stationCode
    }
}
