/*
 * Key for PlayerScope; an equal view and activity pair reuses a registry.
 */
package com.sky.core.player.sdk.di

import android.app.Activity
import com.sky.core.player.sdk.ui.VideoPlayerView

internal data class PlayerScopeContext(
    val videoPlayerView: VideoPlayerView,
    val activity: Activity
)
