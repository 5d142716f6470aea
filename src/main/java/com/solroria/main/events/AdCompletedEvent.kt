/*
 * Event for a VAST ad that played to completion, carrying the wrapper chain and a fixed "complete"
 * tracking kind alongside the ad's details.
 */
package com.solroria.main.events

import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastWrapper
import java.util.Arrays

data class AdCompletedEvent(val vastAd: VastAd, val wrapperList: Array<VastWrapper>) {
    private val TRACKING_KIND_COMPLETE = "complete"
    val trackingKind = TRACKING_KIND_COMPLETE
    val id = vastAd.id
    val sequence = vastAd.sequence
    val title = vastAd.adTitle
    val advertiser = vastAd.advertiser?.advertiser

    override fun toString() = String.format("%s: %s", AdCompletedEvent::class.java.simpleName, "VAST Ad id ${vastAd.id}")

    /**
     * Arrays.hashCode hashes the wrapper contents, so equal contents give equal hashes; the ad's
     * hash is multiplied by 31 and added to it.
     */
    override fun hashCode(): Int {
        return vastAd.hashCode() * 31 + Arrays.hashCode(wrapperList)
    }
}
