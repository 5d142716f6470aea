/*
 * Carries the live stream and launch options to the fullscreen activity.
 */
package com.cylara.activities

import com.cylara.model.structures.VideoInfo

data class LiveVideoFullscreenRequest(
    val videoInfo: VideoInfo.Linear,
    val playOnLaunch: Boolean,
    val forceUnmutedOnLaunch: Boolean
)
