/*
 * Redux action reporting that the given video source started playing.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.leap.videosources.VideoSource
import org.rekotlin.Action

class VideoSourcePlaybackStartedAction(
    val videoSource: VideoSource
) : Action
