/*
 * Identifies tracking events by value, one variant per kind: ad events by ad id and type, break
 * events by break identifier and type, quartiles by ad id and quartile, companion quartiles by
 * companion ad id and quartile.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.metadata.TrackingType

internal sealed class MediaTailorCachedTrackingEvent {

    data class AdEvent(val id: String, val trackingType: TrackingType) : MediaTailorCachedTrackingEvent()

    data class AdBreakEvent(val identifier: String, val trackingType: TrackingType) : MediaTailorCachedTrackingEvent()

    data class QuartileEvent(val adId: String, val quartile: Quartile) : MediaTailorCachedTrackingEvent()

    data class CompanionQuartileEvent(val adId: String, val quartile: Quartile) : MediaTailorCachedTrackingEvent()
}
