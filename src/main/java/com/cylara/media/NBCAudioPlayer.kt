/*
 * Media player contract adding audio metadata and the current video screen.
 */
package com.cylara.media

import com.cylara.analytics.VideoScreen
import com.cylara.model.structures.NBCAudioInfo

interface NBCAudioPlayer : NBCMediaPlayer {
  val currentVideoScreen: VideoScreen
  val audioInfo: NBCAudioInfo
}
