package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.comcast.helio.ads.AdBreak
import com.sky.core.player.addon.common.ads.AdBreakData

/**
 * Keeps the helio ad breaks handed to the engine with the SDK ad break each was made from, so
 * that the engine's ad events (which name the helio break's id) map back to the SDK's break.
 */
internal abstract class BaseMappingAdBreakManager : MappingAdBreakManager {
    protected var adBreakMap: Map<AdBreak, AdBreakData> = emptyMap()

    /** The SDK ad break of the helio break with [adBreakId]; null when none has it. */
    override fun obtainMappedAdBreak(adBreakId: String): AdBreakData? =
        adBreakMap.entries.firstOrNull { it.key.id == adBreakId }?.value

    override fun obtainMappedAdBreaks(): List<AdBreak> = adBreakMap.keys.toList()
}
