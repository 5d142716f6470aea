/*
 * Mutable holder for one ad verification's vendor, script resource, tracking events and
 * parameters.
 */
package com.sky.core.player.addon.common.metadata

data class AdVerification(
    var vendor: String? = null,
    var javaScriptResource: JavaScriptResource? = null,
    private var trackingEvents: List<Tracking>? = emptyList(),
    var verificationParams: String? = null,
) {
    /**
     * Replaces the whole list and accepts null.
     */
    fun setTrackingEvents(trackingEvents: List<Tracking>?) {
        this.trackingEvents = trackingEvents
    }
}
