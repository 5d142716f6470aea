/*
 * Translates the shared VideoScalingMode and VideoResizeMode enums into the integer constants
 * ExoPlayer expects, so callers such as ReExoPlayerView never handle ExoPlayer's Int codes
 * directly.
 */
package com.solroria.adinsertion.exoplayer.widget

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.solroria.common.util.VideoResizeMode
import com.solroria.common.util.VideoScalingMode

/**
 * The when has no else branch, so adding an enum value breaks compilation until it is mapped here.
 */
fun VideoScalingMode.toExoPlayerScalingMode(): Int {
    return when (this) {
        VideoScalingMode.SCALE_TO_FIT -> C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        VideoScalingMode.SCALE_TO_FIT_WITH_CROPPING -> C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }
}

fun VideoResizeMode.toExoPlayerResizeMode(): Int {
    return when (this) {
        VideoResizeMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        VideoResizeMode.FIXED_WIDTH -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        VideoResizeMode.FIXED_HEIGHT -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        VideoResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        VideoResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }
}
