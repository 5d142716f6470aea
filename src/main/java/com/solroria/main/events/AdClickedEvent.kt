/*
 * Event for a click on a VAST ad that exposes the ad's id, sequence, title and advertiser name;
 * advertiser is null when the ad has none.
 */
package com.solroria.main.events

import com.solroria.videoadvertising.vast.models.VastAd

data class AdClickedEvent(val vastAd: VastAd) {
    val id = vastAd.id
    val sequence = vastAd.sequence
    val title = vastAd.adTitle
    val advertiser = vastAd.advertiser?.advertiser

    override fun toString() = String.format("%s: %s", AdClickedEvent::class.java.simpleName, "VAST Ad id ${vastAd.id}")
}
