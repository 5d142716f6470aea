// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): errors caught inside the SDK go to the device log.
package com.ixdenor.analytics.mobile.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.w("Viewability", "error inside the viewability SDK", e);
    }
}
