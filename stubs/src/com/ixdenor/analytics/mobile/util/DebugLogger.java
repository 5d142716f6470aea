// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): debug messages to the device log.
package com.ixdenor.analytics.mobile.util;

import android.util.Log;

public final class DebugLogger {
    private DebugLogger() {
    }

    public static void log(int priority, String tag, Object source, String message) {
        Log.println(priority, tag, (source != null ? source.getClass().getSimpleName() + ": " : "") + message);
    }

    public static void log(String prefix, String message) {
        Log.i("Viewability", prefix + message);
    }
}
