// Stand-in for a part of the ad viewability SDK (com.ixdenor.analytics.mobile, an outside SDK
// that no registry serves): reports an error of the SDK itself to the device log.
package com.ixdenor.analytics.mobile.nbx;

import android.util.Log;

final class ErrorReporter {
    private ErrorReporter() {
    }

    static void report(Exception e) {
        Log.e("Viewability", "viewability SDK error", e);
    }
}
