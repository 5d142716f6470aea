/*
 * Event for the start of an ad break that exposes the cue's ads, kind, duration, index and start
 * time as properties computed at construction; totalAdBreaks may be null.
 */
package com.solroria.main.events

import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.model.AdBreakKind
import com.solroria.videoadvertising.vast.models.VastAd

data class AdBreakStartedEvent(val adCue: ResolvedAdCue, val isVod: Boolean, val totalAdBreaks: Int?) {

    val ads: Array<VastAd>? = adCue.adsInBreak
    val isPreroll = adCue.preroll
    val kind = if (isPreroll) AdBreakKind.PREROLL else AdBreakKind.MIDROLL
    val duration = adCue.duration
    val sequence = adCue.index
    /**
     * Null rather than zero when the cue has no ads array.
     */
    val adBreakAdsCount = ads?.size
    /**
     * The start of the cue's time range, converted to seconds.
     */
    val startTime = adCue.timeRange.start.asSeconds()
    val vmapAdBreak = adCue.vmapAdBreak

    override fun toString(): String {
        // Only events with an ads array get the detailed description.
        val breakStart = if (ads != null) String.format("AdBreak Started kind %s sequence %s count %s startTime %s", kind,
            "$sequence", ads.size, startTime.toString()) else "No Ads for AdBreakStartedEvent."
        return String.format("%s: %s", AdBreakStartedEvent::class.java.simpleName, breakStart)
    }
}
