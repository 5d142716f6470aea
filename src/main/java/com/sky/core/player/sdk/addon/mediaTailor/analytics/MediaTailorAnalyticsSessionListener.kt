/*
 * Hears what a MediaTailor analytics session sees: breaks and adverts starting and ending, the
 * beacons it reported, quartiles, break list changes, retries and tracking failures.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.CompanionAdData
import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

/**
 * Receives what a MediaTailor analytics session sees, on top of the break-list change it inherits
 * from MediaTailorAdRepositoryListener. Break and advert events come in two forms: a plain start
 * or end, and an onReport start. Each takes the parsed VMAP break and VAST advert. The quartile
 * callbacks instead take the common AdData and AdBreakData types already built. Tracking failures,
 * retries, live preroll breaks and the SSAI session's release each have a callback of their own.
 */
internal interface MediaTailorAnalyticsSessionListener : MediaTailorAdRepositoryListener {
    fun onAdvertBreakStart(adBreak: VmapAdBreak)
    fun onReportAdBreakStart(adBreak: VmapAdBreak)
    fun onAdvertBreakEnd(adBreak: VmapAdBreak)
    fun onAdvertStart(advert: VastAdData, adBreak: VmapAdBreak)
    fun onReportAdvertStart(advert: VastAdData, adBreak: VmapAdBreak)
    fun onAdvertEnd(advert: VastAdData, adBreak: VmapAdBreak)
    fun onReportQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData)
    fun onReportCompanionQuartileReached(quartile: Quartile, adData: CompanionAdData, adBreak: CompanionAdBreakData)
    fun onAdvertTrackingFailed(error: Throwable)
    fun sessionWillRetry(error: CommonPlayerError)
    fun onLivePrerollVmapAdBreaksReceived(livePrerollAdBreaks: List<VmapAdBreak>)
    fun notifySSAISessionReleased()
}
