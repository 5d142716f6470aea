/*
 * Decides whether a live stream's ad breaks form a live preroll.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdSource
import com.sky.core.player.sdk.common.ovp.PlaybackType

object CvsdkLivePrerollUtil {
    /**
     * Checks if the manifest includes a live preroll ad break.
     *
     * Every ad break has to be a pre-roll whose [AdBreakData.eventSource] is [AdSource.VAM].
     *
     *  @param adBreaks: common ad breaks data
     *  @param type: playbackType to the get correct ad break structure
     *  @return true if a live preroll ad break exists
     */
    fun isLivePreroll(adBreaks: List<AdBreakData>, type: PlaybackType?): Boolean {
        // Without the empty check, the loop below would find nothing to reject and return true.
        if (!PlaybackType.isLive(type) || adBreaks.isEmpty()) {
            return false
        }

        adBreaks.forEach {
            // A missing position counts as not pre-roll. For example, [PreRoll from VAM, MidRoll
            // from VAM] returns false at the second break.
            if (!(it.positionWithinStream?.type == AdPositionType.PreRoll && it.eventSource.source == AdSource.VAM)) return false
        }
        return true
    }
}
