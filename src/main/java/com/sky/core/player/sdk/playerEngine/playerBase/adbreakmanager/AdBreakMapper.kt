/*
 * Declares how ad break data is mapped into pairs of a string id and the corresponding break. An
 * optional signal defaults to null.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData

internal interface AdBreakMapper {
    /**
     * Maps CVAD [adBreaks] to HELIO CVAD break definitions
     *
     * @param signal is not used for VoD content
     */
    fun mapAdBreaksToHelioAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<*, *>? = null): List<Pair<String, AdBreakData>>
}
