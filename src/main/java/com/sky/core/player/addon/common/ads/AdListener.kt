package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError

/**
 * Listener interface for ad events in the player.
 */
interface AdListener {
    /**
     * Called when ad break data has been received.
     */
    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {}

    /**
     * Called when an ad break data has been updated.
     */
    fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {}

    /**
     * Called when an ad break has started.
     */
    fun onAdBreakStarted(adBreak: AdBreakData) {}

    /**
     * Called when an ad break has ended.
     */
    fun onAdBreakEnded(adBreak: AdBreakData) {}

    /**
     * Called when an ad break starts reporting.
     */
    fun onReportAdBreakStarted(adBreak: AdBreakData) {}

    /**
     * Called when an ad has started.
     */
    fun onAdStarted(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad has ended.
     */
    fun onAdEnded(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad has been skipped.
     */
    fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad position has been updated.
     */
    fun onAdPositionUpdate(position: Long, duration: Long, adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad error occurs.
     */
    fun onAdError(error: CommonPlayerError, adData: AdData?, adBreak: AdBreakData) {}

    /**
     * Called when a companion ad has started.
     */
    fun onCompanionAdStarted(adData: CompanionAdData, adBreak: CompanionAdBreakData) {}

    /**
     * Called when a companion ad has ended.
     */
    fun onCompanionAdEnded(adData: CompanionAdData, adBreak: CompanionAdBreakData) {}

    /**
     * Called when the current time within a companion ad break changes.
     */
    fun onCompanionAdBreakCurrentTimeChanged(
        currentTime: Long,
        duration: Long,
        companionAdData: CompanionAdData,
        companionAdBreakData: CompanionAdBreakData
    ) {
    }

    /**
     * Called when an ad insertion exception occurs.
     */
    fun onAdInsertionException(exception: AdInsertionException) {}

    /**
     * Provides advertising overlay views; none by default.
     */
    fun provideAdvertisingOverlayViews(): List<Any> = emptyList()

    /**
     * Called when an ad starts reporting.
     */
    fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad reaches a reporting quartile.
     */
    fun onReportAdQuartileReached(quartile: Quartile, adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when a companion ad reaches a reporting quartile.
     */
    fun onReportCompanionAdQuartileReached(
        quartile: Quartile,
        adData: CompanionAdData,
        adBreak: CompanionAdBreakData
    ) {
    }
}
