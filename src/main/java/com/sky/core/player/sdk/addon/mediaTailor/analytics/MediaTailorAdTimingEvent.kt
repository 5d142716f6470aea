package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.sdk.addon.freewheel.data.VastAdData
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

/**
 * Timing event provided by [MediaTailorAdRepository]
 * whereby [adBreak] is the [VmapAdBreak] containing the reported [advert] i.e.
 * [VastAdData]
 */
internal data class MediaTailorAdTimingEvent(
    val adBreak: VmapAdBreak,
    val advert: VastAdData
)
