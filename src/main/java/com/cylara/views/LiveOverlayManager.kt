/*
 * Plays one live video in a picture-in-picture PlaymakerPlayer tied to a SingleVideoOverlay.
 * loadLiveOverlay stores the header and video, fills the overlay text, then loads: with casting
 * connected it calls launchVideoOnCast, which does nothing here, and otherwise it reuses or
 * creates the player. It then shows the pip in overlay mode. The player's close listener clears
 * pipContent, so the next load builds a fresh player.
 */
package com.cylara.views

import android.view.View
import android.view.ViewGroup
import com.cylara.analytics.VideoInitiate
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.Video
import com.cylara.video.PlaymakerPlayer

class LiveOverlayManager(
  private val liveOverlay: SingleVideoOverlay,
  bottomAnchor: NBCBottomNavigationView,
  pipContainer: ViewGroup): VideoOverlayManager<PlaymakerPlayer>(liveOverlay, bottomAnchor, pipContainer) {

  /**
   * Set by loadLiveOverlay; loadVideoPlayer reads it with !!, so a load must set it first.
   */
  private var currentVideo: NBCVideoInfo? = null

  init {
    eventBus.register(this)
  }

  override val pipReturnAnchor: View
    get() = liveOverlay.videoPlaceholder

  override fun launchVideoOnCast() {
  }

  override var pipContent: PlaymakerPlayer? = null

  fun loadLiveOverlay(header: String?, video: Video) {
    this.header = header
    currentVideo = NBCVideoInfo(video, null, 0)
    liveOverlay.setContent(video.headline, video.summary)
    loadVideo()
  }

  private fun loadVideo(videoInitiate: VideoInitiate = VideoInitiate.MANUAL, showOverlay: Boolean = true) {
    if (castManager.isConnected) {
      launchVideoOnCast()
    } else {
      loadVideoPlayer(videoInitiate)
    }

    if (showOverlay) {
      showPipInOverlayMode()
    }
  }

  override fun createNewContent(): PlaymakerPlayer {
    return PlaymakerPlayer(pipContainer.context).apply {
      pipModeBottomAnchor = bottomAnchor
      pipContainer = this@LiveOverlayManager.pipContainer
      closeListener = PipView.OnPipCloseListener { this@LiveOverlayManager.pipContent = null }
    }
  }

  private fun loadVideoPlayer(videoInitiate: VideoInitiate) {
    // An open player is reused, so a second loadLiveOverlay switches the video in place.
    val player = this.pipContent ?: createNewContent()
    setUpPipContent(player)
    player.loadVideo(currentVideo!!, videoInitiate)
  }

  override fun setPipContentToOverlayMode() {
    pipContent?.enterOverlayMode(pipReturnAnchor)
  }

}
