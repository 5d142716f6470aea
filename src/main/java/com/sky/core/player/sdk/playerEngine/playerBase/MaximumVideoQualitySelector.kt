/*
 * Written from its callers (PlayerEngineItemImpl) and its implementation
 * (MaximumVideoQualitySelectorImpl): holds the maximum video bitrate and resolution the track
 * selection may pick.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

interface MaximumVideoQualitySelector {
    fun setMaximumVideoQuality(maximumBitrate: Int?, maximumResolution: Pair<Int, Int>?)
}
