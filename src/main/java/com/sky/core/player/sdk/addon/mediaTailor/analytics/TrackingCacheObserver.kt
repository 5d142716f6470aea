/*
 * Hears the tracking events that were queued while tracking could not be sent, as the dispatcher
 * replays them: break events, ad events and ad quartiles.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.metadata.TrackingType

internal interface TrackingCacheObserver {
    fun onCachedAdBreakEvent(identifier: String, trackingType: TrackingType)
    fun onCachedAdEvent(adId: String, trackingType: TrackingType)
    fun onCachedQuartileAdEvent(quartile: Quartile, adId: String)
}
