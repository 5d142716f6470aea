/*
 * The ad events a tracking URL is called for; getTrackingType reads the VAST/VMAP event name
 * (an unknown name gives null).
 */
package com.sky.core.player.addon.common.metadata

enum class TrackingType(val eventName: String) {
    ADVERT_IMPRESSION("impression"),
    ADVERT_START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    ADVERT_CLICK("clickTracking"),
    ADVERT_SKIPPED("skip"),
    ADVERT_ERROR("error"),
    BREAK_START("breakStart"),
    BREAK_END("breakEnd");

    companion object {
        fun getTrackingType(eventName: String): TrackingType? =
            values().firstOrNull { it.eventName.equals(eventName.trim(), ignoreCase = true) }
    }
}
