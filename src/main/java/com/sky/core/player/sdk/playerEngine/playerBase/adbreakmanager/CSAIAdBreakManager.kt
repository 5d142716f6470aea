/*
 * Extends mapping ad break management with live stub breaks, live signal-driven mapping, VoD
 * mapping and removal of missed or exited breaks.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData

internal interface CSAIAdBreakManager : MappingAdBreakManager {

    /**
     * Removes and returns ad break associated with [adBreakId] and returns it.
     */
    fun handleMissedOrExitedAdBreak(adBreakId: String): AdBreakData?
    fun obtainLiveCSAIStubAdBreaks(): List<AdBreakData>

    fun onLiveCSAIStubAdBreaksReceived(stubAdBreaks: List<AdBreakData>)
    /**
     * Returns the ids of breaks newly mapped from this call.
     */
    fun processLiveCSAIHelioAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<*, *>): List<String>
    fun processVodCSAIHelioAdBreaks(): List<com.comcast.helio.ads.AdBreak>
}
