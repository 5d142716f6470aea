package com.sky.core.player.sdk.addon.adbreakpolicy

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * The interface contains a declaration of methods type of [Addon] that supports business rules
 * related to the [com.sky.core.player.addon.common.ads.AdBreakData] playback lifecycle.
 */
interface AdBreakPolicyAddon : Addon {
    /**
     * Returns a list of [com.sky.core.player.addon.common.ads.AdBreakData] that business rules enforce
     * playback with respect to the initialisation position.
     *
     * @param contentPositionInMillis target content playback position.
     * @param adBreaks breaks to be processed.
     * @return See description above.
     */
    fun getEnforcedBreaksForPlaybackStart(
        contentPositionInMillis: Long,
        adBreaks: List<AdBreakData>,
    ): List<AdBreakData>

    /**
     * Returns a list of [com.sky.core.player.addon.common.ads.AdBreakData] that should be triggered for a
     * specific seek operation, according to implemented policy.
     *
     * @param fromPositionMillis seek operation start position.
     * @param toPositionMillis seek operation end position.
     * @param adBreaks list of all breaks to be considered.
     * @return See description above.
     */
    fun getEnforcedBreaksForSeeking(
        fromPositionMillis: Long,
        toPositionMillis: Long,
        adBreaks: List<AdBreakData>,
    ): List<AdBreakData>

    /**
     * Checks whether the playback of played [com.sky.core.player.addon.common.ads.AdBreakData] should be skipped.
     * @return `true` if the previously played AdBreaks should be skipped, `false` otherwise.
     */
    fun shouldSkipWatchedAdBreaks(): Boolean

    /**
     * Checks whether playback for the given playback type should skip
     * previously played [com.sky.core.player.addon.common.ads.AdBreakData].
     *
     * @param playbackType going to be init for the playback.
     */
    fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean
}
