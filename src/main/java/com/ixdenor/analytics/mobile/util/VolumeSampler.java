/*
 * Reports the music stream volume as a fraction of its maximum through one eagerly created
 * instance. getVolume refreshes the cached value from the AudioManager at most once per 200 ms and
 * otherwise returns the last sample. The AudioManager is fetched lazily from ContextProvider and
 * retried on refresh until a context exists.
 */
package com.ixdenor.analytics.mobile.util;

import android.content.Context;
import android.media.AudioManager;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

public class VolumeSampler {

    private static final Long UPDATE_INTERVAL_MS = 200L;
    private static final VolumeSampler INSTANCE = new VolumeSampler();

    private AudioManager audioManager;
    /**
     * Null until the first refresh, so the first getVolume call always samples.
     */
    private Long lastUpdate;
    private double volume = 0;

    private VolumeSampler() {
        initAudioManager();
    }

    public static VolumeSampler getInstance() {
        return INSTANCE;
    }

    private void initAudioManager() {
        Context context = ContextProvider.getContext();
        if(context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Nullable
    private AudioManager getAudioManager() {
        if(audioManager == null) {
            initAudioManager();
        }
        return audioManager;
    }

    private void updateVolume() {
        try {
            Long now = System.currentTimeMillis();

            // The check is strict: after a sample at 1000 ms, calls at 1150 or 1200 return the
            // cached value, and a call at 1201 resamples. lastUpdate moves even when no
            // AudioManager is available.
            if (lastUpdate == null || (now - lastUpdate > UPDATE_INTERVAL_MS)) {
                lastUpdate = now;

                AudioManager am = getAudioManager();

                if (am != null) {
                    int cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volume = (double) cur / (double) max;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // After an error the cached volume reads 0 until the next successful sample.
            volume = 0;
        }
    }

    @FloatRange(from = 0.0, to = 1.0)
    double getVolume() {
        double vol = 0;

        try {
            updateVolume();
            vol = volume;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return vol;
    }
}
