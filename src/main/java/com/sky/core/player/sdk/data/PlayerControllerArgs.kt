/*
 * Bundles the view, host activity and lifecycle a player controller is built from; the lifecycle
 * may be null.
 */
package com.sky.core.player.sdk.data

import android.app.Activity

import androidx.lifecycle.Lifecycle

import com.sky.core.player.sdk.ui.VideoPlayerView

data class PlayerControllerArgs(
    val videoPlayerView: VideoPlayerView,
    val activity: Activity,
    val lifecycle: Lifecycle?
)
