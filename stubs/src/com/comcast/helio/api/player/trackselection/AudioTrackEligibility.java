/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): whether an
 * audio track may be selected: the device plays it within the selector's constraints, and (null
 * when no audio filter ran) the audio filter kept it.
 */
package com.comcast.helio.api.player.trackselection;

import androidx.annotation.Nullable;

public final class AudioTrackEligibility {
    private final boolean supportedAndWithinConstraints;
    @Nullable private final Boolean hasPassedAudioTrackFilter;

    public AudioTrackEligibility(boolean supportedAndWithinConstraints, @Nullable Boolean hasPassedAudioTrackFilter) {
        this.supportedAndWithinConstraints = supportedAndWithinConstraints;
        this.hasPassedAudioTrackFilter = hasPassedAudioTrackFilter;
    }

    public boolean isSupportedAndWithinConstraints() {
        return supportedAndWithinConstraints;
    }

    @Nullable
    public Boolean getHasPassedAudioTrackFilter() {
        return hasPassedAudioTrackFilter;
    }

    @Override
    public String toString() {
        return "AudioTrackEligibility(" + supportedAndWithinConstraints + ", " + hasPassedAudioTrackFilter + ")";
    }
}
