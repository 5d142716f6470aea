/*
 * Event for a failed VAST ad that pairs the ad with an error message and exposes its id, sequence
 * and title.
 */
package com.solroria.main.events

import com.solroria.videoadvertising.vast.models.VastAd

data class AdErrorEvent(val vastAd: VastAd, val error: String) {

    val id = vastAd.id
    val sequence = vastAd.sequence
    val title = vastAd.adTitle

    override fun toString() = String.format("%s: %s", AdErrorEvent::class.java.simpleName, "VAST Ad id for AdErrorEvent: $id")
}
