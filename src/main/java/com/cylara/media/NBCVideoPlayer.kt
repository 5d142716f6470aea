/*
 * Media player contract adding video metadata and the current video screen.
 */
package com.cylara.media

import com.cylara.analytics.VideoScreen
import com.cylara.model.structures.NBCVideoInfo

interface NBCVideoPlayer : NBCMediaPlayer {
  val currentVideoScreen: VideoScreen
  val videoInfo: NBCVideoInfo
}
