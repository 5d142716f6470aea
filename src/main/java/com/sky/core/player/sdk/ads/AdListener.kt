/*
 * Callback interface through which the player reports ad break and ad lifecycle events, position
 * updates, ad break data and ad insertion failures. Every method has an empty default body, so
 * implementers override only the events they need.
 */
package com.sky.core.player.sdk.ads

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.AdInsertionException
import com.sky.core.player.addon.common.error.CommonPlayerError

interface AdListener {
    fun onAdBreakStarted(adBreak: AdBreakData) {}

    fun onAdBreakEnded(adBreak: AdBreakData) {}

    fun onAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {}

    fun onAdEnded(
        adData: AdData,
        adBreak: AdBreakData,
    ) {}

    fun onAdError(
        error: CommonPlayerError,
        ad: AdData?,
        adBreak: AdBreakData,
    ) {}

    fun onAdPositionUpdate(
        currentPositionMs: Long,
        totalDurationMs: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {}

    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {}

    fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {}

    fun onAdInsertionException(exception: AdInsertionException) {}

    /** The server-side ad session ended (the session controller released it). */
    fun onSsaiSessionReleased() {}

    /**
     * The default supplies no overlay views.
     */
    fun provideAdvertisingOverlayViews(): List<Any> = emptyList()
}
