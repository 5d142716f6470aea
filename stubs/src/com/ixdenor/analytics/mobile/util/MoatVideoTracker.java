// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves). It tracks one video ad locally: the ad ids, the view the
// ad plays in, the player volume and the playback events in order, each event with whether the
// view was on screen and the audible volume (player volume times device volume). Tracking ends at
// a complete or stopped event; later events are dropped. No measurement service is reached.
package com.ixdenor.analytics.mobile.util;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoatVideoTracker implements ReactiveVideoTracker {
    private final String partnerCode;
    private final List<String> events = new ArrayList<>();
    private Map<String, String> adIds = Collections.emptyMap();
    private WeakReference<View> view = new WeakReference<>(null);
    private double playerVolume = 1.0;
    private int durationMs;
    private boolean tracking;
    private boolean ended;

    public MoatVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public synchronized boolean trackVideoAd(Map<String, String> adIds, Integer durationMs, View view) {
        if (tracking || ended) {
            return false;
        }
        this.adIds = new HashMap<>(adIds);
        this.durationMs = durationMs != null ? durationMs : 0;
        this.view = new WeakReference<>(view);
        tracking = true;
        return true;
    }

    @Override
    public synchronized void changeTargetView(View view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public synchronized void dispatchEvent(MoatAdEvent event) {
        if (!tracking || ended) {
            return;
        }
        double audible = playerVolume * VolumeSampler.getInstance().getVolume();
        events.add(event + (isOnScreen() ? " visible" : " hidden") + " volume=" + audible);
        if (event.type == MoatAdEventType.AD_EVT_COMPLETE || event.type == MoatAdEventType.AD_EVT_STOPPED) {
            ended = true;
        }
    }

    @Override
    public synchronized void setPlayerVolume(Double volume) {
        playerVolume = volume != null ? volume : 0.0;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private boolean isOnScreen() {
        View v = view.get();
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
    }
}
