// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): one playback event and the playhead position in
// milliseconds, DEFAULT_VALUE when the caller does not know it.
package com.ixdenor.analytics.mobile.util;

public class MoatAdEvent {
    public static final Double DEFAULT_VALUE = Double.NaN;

    public final MoatAdEventType type;
    public final Double adPlayhead;

    public MoatAdEvent(MoatAdEventType type, Double adPlayhead) {
        this.type = type;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return type + (adPlayhead.isNaN() ? "" : "@" + adPlayhead);
    }
}
