package com.sky.core.player.sdk.trigger

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener

/**
 * Builds the playhead triggers the player items and the session controller place.
 */
object PlayheadTriggerFactory {

    /**
     * One trigger per ad break without ads, at the break's start time (a stream position for
     * live, [isLive], and a main-content position otherwise, as the playhead reported to the
     * controller). The listeners hear the break start and end.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getEmptyAdBreakTriggers(
        isLive: Boolean,
        eventConsumer: List<PlayerEngineItemListener>,
        adBreaks: List<AdBreakData>,
    ): List<PlayheadTrigger> =
        adBreaks.filter { it.ads.isEmpty() }.map { adBreak ->
            EmptyAdBreakTrigger(adBreak, adBreak.startTime) {
                eventConsumer.toList().forEach {
                    it.onPeiAdBreakStarted(adBreak)
                    it.onPeiAdBreakEnded(adBreak)
                }
            }
        }

    /**
     * A trigger at the start of an already watched ad break that seeks past it; null for a break
     * without duration.
     */
    fun getSkipAdPlayheadTrigger(playerEngineItem: PlayerEngineItem, adBreak: AdBreakData): PlayheadTrigger? {
        if (adBreak.totalDuration <= 0) return null
        return object : PlayheadTrigger(adBreak.startTime, { playerEngineItem.seek(adBreak.startTime + adBreak.totalDuration) }) {}
    }
}
