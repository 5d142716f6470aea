/*
 * Event for an ad reaching a quartile that maps the stored quartile number to the matching VAST
 * tracking type on request.
 */
package com.solroria.main.events

import com.solroria.videoadvertising.vast.models.VastAd
import com.solroria.videoadvertising.vast.models.VastTrackingEvent

data class AdQuartileEvent(val ad: VastAd, private val quartile: Int) {

    fun getTrackingType(): VastTrackingEvent.Type {
        // Only 1, 2 and 3 map; 0, 4 or any other value throws IllegalArgumentException when the
        // type is requested, not at construction.
        return when (quartile) {
            1   -> VastTrackingEvent.Type.FirstQuartile
            2   -> VastTrackingEvent.Type.Midpoint
            3   -> VastTrackingEvent.Type.ThirdQuartile
            else -> throw IllegalArgumentException("Invalid Quartile Value: $quartile")
        }
    }
}
