/*
 * Decides whether frame ads should be requested, using both the playout response and the session
 * options.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration.util

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions.Companion.orDefaults
import com.sky.core.player.addon.common.session.CommonSessionOptions

internal abstract class FrameAdsUtil {
    companion object {
        /**
         * Returns true only for a SingleLiveEvent playback whose ad instructions, after
         * orDefaults, enable DAI mid-rolls and whose options enable frame ads. Null options give
         * false, because the safe call yields null, which is not equal to true.
         */
        fun shouldRequestFrameAds(
            options: CommonSessionOptions?,
            playoutResponse: CommonPlayoutResponseData,
        ): Boolean =
            playoutResponse.playbackType == CommonPlaybackType.SingleLiveEvent &&
                playoutResponse.adInstructions.orDefaults().daiMidRollEnabled &&
                options?.isFrameAdsEnabled == true
    }
}
