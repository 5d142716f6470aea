/*
 * Pairs the common playout response data with an AdBreakDataHolder of its ad breaks and other ads.
 */
package com.sky.core.player.addon.common.ads

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

public data class AdBreakResponse(
    val playoutResponseData: CommonPlayoutResponseData,
    val adBreakDataHolder: AdBreakDataHolder,
)
