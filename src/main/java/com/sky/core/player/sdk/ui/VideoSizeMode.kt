/*
 * How video fits the player view: filling its width, or its height (VideoModeUtil maps it to the
 * AspectRatioFrameLayout resize mode).
 */
package com.sky.core.player.sdk.ui

enum class VideoSizeMode { FIT_WIDTH, FIT_HEIGHT }
