package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdBreakData
import com.sky.core.player.sdk.addon.freewheel.data.VmapCompanionAdData

/**
 * Timing event whereby [adBreak] is the [VmapCompanionAdBreakData] containing the reported [advert] i.e.
 * [VmapCompanionAdData]
 */
internal data class MediaTailorCompanionAdTimingEvent(
    private val adBreak: VmapCompanionAdBreakData,
    val advert: VmapCompanionAdData
)
