// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): starting the SDK gives it the application context and turns
// viewability tracking on (the trackers then follow ads locally, see MoatVideoTracker).
package com.ixdenor.analytics.mobile.nbx;

import android.app.Application;
import android.util.Log;

import com.ixdenor.analytics.mobile.util.AnalyticsState;
import com.ixdenor.analytics.mobile.util.ContextProvider;

class DefaultMoatAnalytics extends MoatAnalytics {

    @Override
    public void start(MoatOptions options, Application app) {
        ContextProvider.setContext(app);
        AnalyticsState.getInstance().mode = AnalyticsState.Mode.ON;
        Log.i("Viewability", "started for " + app.getPackageName());
    }

    @Override
    public void start(Application app) {
        start(new MoatOptions(), app);
    }

    @Override
    public void prepareNativeDisplayTracking(String adId) {
        Log.i("Viewability", "native display tracking prepared for ad " + adId);
    }
}
