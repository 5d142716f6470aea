// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): a tracker of one video ad in a view.
package com.ixdenor.analytics.mobile.util;

import android.view.View;

import java.util.Map;

public interface ReactiveVideoTracker {
    /** Starts tracking the ad, described by its ad ids, of the given duration in the view. */
    boolean trackVideoAd(Map<String, String> adIds, Integer durationMs, View view);

    void changeTargetView(View view);

    void dispatchEvent(MoatAdEvent event);

    /** Player volume, 0 to 1. */
    void setPlayerVolume(Double volume);
}
