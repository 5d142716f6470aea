/*
 * Declares how ad break data is mapped into pairs of a helio ad break and the corresponding
 * break, and the callbacks for breaks and ads that can't be mapped. An optional signal defaults
 * to null.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.comcast.helio.ads.AdBreak
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

internal interface AdBreakMapper {
    val onHelioAdBreakCreationError: (AdBreakData?, Exception) -> Unit

    val onHelioAdCreationError: (AdBreakData, AdData, Exception) -> Unit

    /**
     * Maps CVAD [adBreaks] to HELIO CVAD break definitions
     *
     * @param args is not used for VoD content
     */
    fun mapAdBreaksToHelioAdBreaks(adBreaks: List<AdBreakData>, args: Pair<*, *>? = null): List<Pair<AdBreak, AdBreakData>>
}
