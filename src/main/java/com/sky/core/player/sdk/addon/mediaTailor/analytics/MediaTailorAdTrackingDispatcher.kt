/*
 * Declares how an analytics session reports ad tracking. Break-level, ad-level, companion and
 * non-linear events are each keyed by a TrackingType, and quartile progress has its own two calls.
 * An observer registration and a queued-event dispatch call handle events held back for later
 * delivery.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.metadata.TrackingType
import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapNonLinearAdData

/**
 * Core event handling for [MediaTailorNetworkService]
 * Expected to handle any caching opportunity required.
 */
internal interface MediaTailorAdTrackingDispatcher {
    /**
     * onCompletion defaults to null, so callers that need no acknowledgement may omit it.
     */
    fun reportAdBreakTracking(
        adBreak: VmapAdBreak,
        trackingType: TrackingType,
        onCompletion: (() -> Unit)? = null
    )

    fun reportAdTracking(
        adData: VastAdData,
        trackingType: TrackingType,
        onCompletion: (() -> Unit)? = null
    )

    /**
     * Companion and non-linear reports take no completion callback at all.
     */
    fun reportCompanionAdTracking(
        adBreak: VmapCompanionAdBreakData,
        trackingType: TrackingType
    )

    fun reportNonLinearAdTracking(
        adData: VmapNonLinearAdData,
        trackingType: TrackingType
    )

    /**
     * onCompletion has no default here: callers must pass it explicitly, though null is allowed.
     */
    fun reportQuartileEvent(
        quartile: Quartile,
        adData: VastAdData,
        onCompletion: (() -> Unit)?
    )

    /**
     * Unlike reportQuartileEvent, the completion callback is non-null and required.
     */
    fun reportCompanionQuartileEvent(
        quartile: Quartile,
        adData: VmapCompanionAdData,
        onCompletion: (() -> Unit)?
    )

    /**
     * Registers an observer; observers added here are separate from the collection passed to
     * dispatchQueuedEventsIfNeeded.
     */
    fun addCacheObserver(observer: TrackingCacheObserver)

    /**
     * Queued events are sent against the breaks passed here: companion quartiles against the
     * companion breaks, every other event against the ad breaks.
     */
    fun dispatchQueuedEventsIfNeeded(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapCompanionAdBreaks: Collection<VmapCompanionAdBreakData>
    )
}
