/*
 * Holds a bitrate and a resolution ceiling for video track selection. They are written through
 * setMaximumVideoQuality and read through the two getters, and both are null until set. Each limit
 * sits in its own AtomicReference, so the setter and getters can run on different threads without
 * a lock.
 */
package com.sky.core.player.sdk.playerEngine.playerBase;

import androidx.media3.exoplayer.trackselection.seamless.ExoResolution;
import androidx.media3.exoplayer.trackselection.seamless.ExoVideoQualitySelector;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

// Filename: MaximumVideoQualitySelectorImpl.java
public final class MaximumVideoQualitySelectorImpl implements MaximumVideoQualitySelector, ExoVideoQualitySelector {
    private final AtomicReference<Integer> maximumBitrateRef;
    private final AtomicReference<ExoResolution> maximumResolutionRef;

    public MaximumVideoQualitySelectorImpl() {
        this.maximumBitrateRef = new AtomicReference<>(null);
        this.maximumResolutionRef = new AtomicReference<>(null);
    }

    @Override
    public Integer getMaximumVideoBitrate() {
        return this.maximumBitrateRef.get();
    }

    @Override
    public ExoResolution getMaximumVideoResolution() {
        return this.maximumResolutionRef.get();
    }

    @Override
    public void setMaximumVideoQuality(Integer maximumBitrate, Pair<Integer, Integer> maximumResolution) {
        // The two references are updated one after the other, so a reader that runs between the
        // two sets can see the new bitrate with the old resolution.
        this.maximumBitrateRef.set(maximumBitrate);
        ExoResolution resolution;
        if (maximumResolution != null) {
            // The pair's first element becomes the width and its second the height; unboxing
            // throws if either is null.
            int width = maximumResolution.getFirst();
            int height = maximumResolution.getSecond();
            resolution = new ExoResolution(width, height);
        } else {
            resolution = null;
        }
        this.maximumResolutionRef.set(resolution);
    }
}
