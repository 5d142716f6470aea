/*
 * Carries an ad-start notification built from a VAST ad. The ad's id, sequence, title and
 * advertiser are copied into flat properties when the event is constructed. toString formats a
 * short summary of the title, id and sequence.
 */
package com.solroria.main.events

import com.solroria.common.time.ReTime
import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastWrapper

data class AdStartedEvent(val vastAd: VastAd, val duration: ReTime, val wrapperList: Array<VastWrapper>, val mediaFileUrl:String) {
    private val TRACKING_KIND_COMPLETE: String = "start"

    val trackingKind = TRACKING_KIND_COMPLETE
    val id = vastAd.id
    val currentSequence = vastAd.sequence
    val title = vastAd.adTitle
    /**
     * This is null whenever the ad has no advertiser object.
     */
    val advertiser = vastAd.advertiser?.advertiser
    override fun toString(): String {
        val message = String.format(
                "VAST Ad\nTitle %s id %s sequence %s",
                this.title,
                "$id",
                currentSequence
        )
        return String.format("%s: %s", AdStartedEvent::class.java.simpleName, message)
    }
}
