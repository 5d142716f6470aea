/*
 * A serializable MediaTailor tracking event that expands its beacon URLs into SDK Tracking
 * objects.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Json representation of tracking event as returned by MediaTailor with some parsing into structures
 * used by the Core Player SDK
 */
@Serializable
internal data class MediaTailorAdBreakTrackingEvent(
    val eventType: String,
    val beaconUrls: List<String>,
) {
    /**
     * Each URL becomes one Tracking with the same mapped type; for example, two beaconUrls give
     * two Trackings. An empty list gives none.
     */
    @Transient
    val vmapTrackingEvents = beaconUrls.map { Tracking(it, TrackingType.getTrackingType(eventType)) }
}
