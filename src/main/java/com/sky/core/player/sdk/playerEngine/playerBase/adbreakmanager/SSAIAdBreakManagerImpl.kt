/*
 * Stores server-side ad breaks as received, after checking that every one is
 * AdBreakData.SSAIModified. obtainAdBreaks returns the last accepted list, and clearAdBreaks
 * empties it.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.cvLogger.CvLog

internal class SSAIAdBreakManagerImpl : SSAIAdBreakManager {

    /**
     * These are the received SSAI [AdBreakData]
     */
    private var ssaiAdBreaks: List<AdBreakData> = emptyList()

    override fun clearAdBreaks() {
        ssaiAdBreaks = emptyList()
    }

    override fun obtainAdBreaks(): List<AdBreakData> = ssaiAdBreaks

    override fun onAdBreaksReceived(adBreaks: List<AdBreakData>) {
        // The check runs before assignment, so a single wrong entry throws and the previous list
        // is kept.
        ensureAdBreakSSAIModified(adBreaks)
        ssaiAdBreaks = adBreaks
        CvLog.d("SSAIAdBreakManagerImpl", message = { "onAdBreaksReceived ssaiAdBreaks ${incomingAdBreaksStr(ssaiAdBreaks)}" })
    }

    /**
     * An empty list passes the check and replaces the stored breaks with nothing.
     */
    private fun ensureAdBreakSSAIModified(list: List<AdBreakData>) = list.forEach { adbreak ->
        when (adbreak is AdBreakData.SSAIModified) {
            true -> Unit
            else -> throw IllegalArgumentException("${SSAIAdBreakManagerImpl::class.java.simpleName} only accepts AdBreakData.SSAIModified!")
        }
    }

    companion object
}
