/*
 * Holds one creative's ids, duration, skip offset and click-through, plus mutable untyped lists
 * for tracking, click tracking, media files and companion ads.
 */
package com.sky.core.player.addon.common.metadata

data class Creative(
    var id: String? = null,
    var creativeId: String? = null,
    var duration: String? = null,
    val trackingList: MutableList<Tracking> = mutableListOf(),
    var clickThrough: ClickThrough? = null,
    val clickTrackingList: MutableList<ClickTracking> = mutableListOf(),
    val mediaFileList: MutableList<MediaFile> = mutableListOf(),
    val companionAds: MutableList<CompanionAd> = mutableListOf(),
    var skipOffset: String? = null
)
