/*
 * Pulls the bitrate limit out of a video quality cap. It returns null for any cap that is not a
 * MaxBitrateCap, including a null cap.
 */
package com.sky.core.player.sdk.trackselection;

// Filename: VideoQualityCapKt.java
public abstract class VideoQualityCapKt {
    public static final Integer maxBitrateOrNull(VideoQualityCap cap) {
        if (cap instanceof VideoQualityCap.MaxBitrateCap) {
            return ((VideoQualityCap.MaxBitrateCap) cap).getMaxVariantBps();
        }
        return null;
    }
}
