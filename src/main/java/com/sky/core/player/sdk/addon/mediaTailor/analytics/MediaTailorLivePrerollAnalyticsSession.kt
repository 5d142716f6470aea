/*
 * Contract for a live pre-roll analytics session that receives ad and quartile events, exposes its
 * remaining Vmap breaks and says when the session can be cleared.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.AdQuartileListener
import com.sky.core.player.sdk.addon.freewheel.data.VmapAdBreak

internal interface MediaTailorLivePrerollAnalyticsSession : AdQuartileListener, AdListener {
    fun obtainLivePrerollAdBreaks(): List<VmapAdBreak>
    fun shouldClearSession(): Boolean
}
