/*
 * Maps a video size mode ordinal to a resize mode integer: only the ordinal of FIT_HEIGHT yields
 * 4, and every other index, valid or not, yields 0.
 */
package com.sky.core.player.sdk.ui;

import androidx.media3.ui.AspectRatioFrameLayout;

// Filename: VideoModeUtil.java
public final class VideoModeUtil {
    public static final VideoModeUtil INSTANCE = new VideoModeUtil();

    private VideoModeUtil() {
    }

    public final int getResizeModeByVideoMode(int videoSizeModeIndex) {
        return videoSizeModeIndex == VideoSizeMode.FIT_HEIGHT.ordinal() ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT;
    }
}
