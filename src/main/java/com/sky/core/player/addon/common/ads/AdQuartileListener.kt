package com.sky.core.player.addon.common.ads

/**
 * Listener for ad quartile tracking events.
 */
interface AdQuartileListener {
    /**
     * Called when an ad reaches a quartile point.
     */
    fun onQuartileReached(
        quartile: Quartile,
        adData: AdData,
        adBreak: AdBreakData
    )

    /**
     * Called when a companion ad reaches a quartile point.
     */
    fun onCompanionQuartileReached(
        quartile: Quartile,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
    }

    /**
     * Called when an ad reaches a quartile point for reporting.
     */
    fun onReportQuartileReached(
        quartile: Quartile,
        adData: AdData,
        adBreak: AdBreakData
    ) {
    }
}
