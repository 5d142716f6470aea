/*
 * Event for a finished ad break that derives its ad list, preroll flag and break kind from the
 * resolved cue at construction.
 */
package com.solroria.main.events

import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.model.AdBreakKind
import com.solroria.videoadvertising.vast.models.VastAd

data class AdBreakCompleteEvent(val adCue: ResolvedAdCue, val isVod: Boolean) {

    // Null when the ad break has no ad source or VAST data.
    val ads: Array<VastAd>? = adCue.vmapAdBreak.adSource?.vastAdData?.ads
    val isPreroll = adCue.preroll
    /**
     * Every cue not flagged as preroll maps to MIDROLL.
     */
    val kind = if (isPreroll) AdBreakKind.PREROLL else AdBreakKind.MIDROLL
    val vmapAdBreak = adCue.vmapAdBreak

    override fun toString(): String {
        // Reports only the ad count, or a fixed message when ads is null.
        var adsListCount = ads?.let { "Ads include ${it.size}" } ?: "No Ads found for AdBreakCompletedEvent"
        return String.format("%s: %s", AdBreakCompleteEvent::class.java.simpleName, adsListCount)
    }

}
