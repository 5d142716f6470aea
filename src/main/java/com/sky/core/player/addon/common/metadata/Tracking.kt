/*
 * Pairs a tracking URL with its event type; either may be left null.
 */
package com.sky.core.player.addon.common.metadata

data class Tracking(var url: String? = null, var eventType: TrackingType? = null)
