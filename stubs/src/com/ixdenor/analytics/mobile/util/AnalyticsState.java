// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): whether viewability tracking is on. It is off until
// the SDK is started (DefaultMoatAnalytics.start).
package com.ixdenor.analytics.mobile.util;

public final class AnalyticsState {
    public enum Mode {
        ON,
        OFF
    }

    private static final AnalyticsState INSTANCE = new AnalyticsState();

    public volatile Mode mode = Mode.OFF;

    private AnalyticsState() {
    }

    public static AnalyticsState getInstance() {
        return INSTANCE;
    }
}
