/*
 * Holds one decoded tracking event and turns each beacon URL into a Tracking tagged with the type
 * derived from eventType.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import com.sky.core.player.addon.common.metadata.Tracking
import com.sky.core.player.addon.common.metadata.TrackingType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TrackingEvent(
    private val beaconUrls: List<String> = emptyList(),
    private val duration: String? = null,
    private val durationInSeconds: Double? = null,
    private val eventId: String? = null,
    private val eventType: String,
    private val startTime: String? = null,
    private val startTimeInSeconds: Double? = null
) {
    /**
     * Computed once at construction and kept out of serialization; it must stay above
     * parsedTracking, which reads it during initialization.
     */
    @Transient
    private val trackingType = TrackingType.getTrackingType(eventType)

    /**
     * Empty beaconUrls gives an empty list.
     */
    @Transient
    val parsedTracking: List<Tracking> = beaconUrls.map { Tracking(it, trackingType) }
}
