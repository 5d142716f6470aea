/*
 * Holds a live pre-roll position within the current ad and within its break, plus that ad and
 * break.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

internal data class LivePrerollAdPosition(
    val adPositionMillis: Long,
    val adBreakPositionMillis: Long,
    val ad: AdData,
    val adBreak: AdBreakData
)
