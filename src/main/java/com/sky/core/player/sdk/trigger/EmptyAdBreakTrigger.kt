package com.sky.core.player.sdk.trigger

import com.sky.core.player.addon.common.ads.AdBreakData

/**
 * Reports an ad break without ads, which the player never plays, as started and ended when the
 * playhead reaches its position.
 */
class EmptyAdBreakTrigger(
    val adBreak: AdBreakData,
    targetPlayhead: Long,
    action: () -> Unit,
) : PlayheadTrigger(targetPlayhead, action)
