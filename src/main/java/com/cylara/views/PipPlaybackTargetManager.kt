/*
 * Playback target manager for the picture-in-picture player that reports the analytics screen from
 * the player's current mode and passes its other arguments through to PlaybackTargetManager.
 */
package com.cylara.views

import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.VideoScreen
import com.cylara.model.structures.NBCVideoInfo

class PipPlaybackTargetManager(mediaController: NBCMediaController,
                               adView: FreewheelAdView,
                               fwConfigData: FreewheelAdManager.ConfigData,
                               nbcVideoInfo: NBCVideoInfo,
                               private val pipPlayerView: PipPlayerView):
        PlaybackTargetManager(mediaController, adView, fwConfigData, nbcVideoInfo) {

    override fun getCurrentVideoScreen(): VideoScreen {
        // The mode is read on each call, so the result follows mode changes; MODAL and NONE both
        // report NORMAL.
        return when (pipPlayerView.state.mode) {
            PipPlayerView.Mode.NONE -> VideoScreen.NORMAL
            PipPlayerView.Mode.FULLSCREEN -> VideoScreen.FULL
            PipPlayerView.Mode.PIP -> VideoScreen.PIP
            PipPlayerView.Mode.MODAL -> VideoScreen.NORMAL
        }
    }
}
