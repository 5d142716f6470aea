/*
 * Requests the FreeWheel ads (the VMAP document) and sends the ad, break and non-linear tracking
 * beacons; FreewheelInteractorArgs carries the DI container it takes its services from.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.FreewheelRequestParams
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData
import org.kodein.di.DI

internal data class FreewheelInteractorArgs(val kodein: DI)

internal interface FreewheelTrackingInteractor {
    suspend fun triggerAdTrackingEvent(ad: VastAdData, trackingType: TrackingType, timeout: Long)
    suspend fun triggerNonLinearAdTrackingEvent(ad: VmapNonLinearAdData, trackingType: TrackingType, timeout: Long)
    suspend fun triggerAdBreakTrackingEvent(adBreak: VmapAdBreak, trackingType: TrackingType, timeout: Long)
    suspend fun triggerCompanionAdTrackingEvent(ad: VmapCompanionAdData, trackingType: TrackingType, timeout: Long)
    suspend fun triggerCompanionAdBreakTrackingEvent(ad: VmapCompanionAdBreakData, trackingType: TrackingType, timeout: Long)
}

internal interface FreewheelInteractor : FreewheelTrackingInteractor {
    /** The body of the ad server's response (a VMAP document). */
    suspend fun getAds(params: FreewheelRequestParams): String
}
