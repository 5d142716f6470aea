/*
 * Declares the analytics session for MediaTailor playback. It extends AdQuartileListener, so
 * quartile callbacks reach the session through that interface. Playback state arrives through
 * update and currentPositionUpdated. Non-linear and companion ad lifecycle calls are reported
 * separately, and registered listeners receive the session's output.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.addon.common.ads.CompanionAdBreakData
import com.sky.core.player.addon.common.ads.NonLinearAdData
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorAvail
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorNonLinearAvail

/**
 * Analytics session for MediaTailor playback.
 */
internal interface MediaTailorAnalyticsSession : AdQuartileListener {
    fun addListener(listener: MediaTailorAnalyticsSessionListener)
    fun removeListener(listener: MediaTailorAnalyticsSessionListener)
    /**
     * Takes the playback position in milliseconds.
     */
    fun currentPositionUpdated(positionMs: Long)
    fun destroySession()
    fun sessionWillRetry(error: CommonPlayerError)
    /**
     * The live, VOD, DVR and casting flags must be passed on every call, while dateRange and
     * mediaTailorCreativeId default to null.
     */
    fun update(
        responseAvails: List<MediaTailorAvail>,
        responseNonLinearAvails: List<MediaTailorNonLinearAvail>,
        range: ClosedRange<Long>?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: SSAIAdBreakSource,
        nextToken: String? = null,
    )

    suspend fun refresh(
        rangeInMilliseconds: ClosedRange<Long>? = null,
        onTrackingResponseSuccess: (() -> Unit)? = null
    )

    fun nonLinearAdStarted(advert: NonLinearAdData)
    fun nonLinearAdEnded(advert: NonLinearAdData)
    fun nonLinearAdShown(advert: NonLinearAdData)

    fun companionAdBreakStarted(adBreak: CompanionAdBreakData)
    fun companionAdBreakEnded(adBreak: CompanionAdBreakData)
    fun companionAdBreakShown(adBreak: CompanionAdBreakData)
}
