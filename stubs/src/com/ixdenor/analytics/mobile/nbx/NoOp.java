// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): the analytics used when the SDK cannot be built; it does nothing.
package com.ixdenor.analytics.mobile.nbx;

import android.app.Application;

final class NoOp {
    private NoOp() {
    }

    static final class NoOpMoatAnalytics extends MoatAnalytics {
        @Override
        public void start(MoatOptions options, Application app) {
        }

        @Override
        public void start(Application app) {
        }

        @Override
        public void prepareNativeDisplayTracking(String adId) {
        }
    }
}
