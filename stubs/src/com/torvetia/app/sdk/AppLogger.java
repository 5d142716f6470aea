// Stand-in for the audience measurement SDK's static logger (com.torvetia.app.sdk, an outside SDK
// that no registry serves): level 'D', 'I', 'W' or 'E' to the device log.
package com.torvetia.app.sdk;

import android.util.Log;

final class AppLogger {
    static final String TAG = "AppSdk";

    private AppLogger() {
    }

    static void log(char level, String message) {
        log(level, message, null);
    }

    static void log(char level, String message, Throwable error) {
        switch (level) {
            case 'E':
                Log.e(TAG, message, error);
                break;
            case 'W':
                Log.w(TAG, message, error);
                break;
            case 'I':
                Log.i(TAG, message, error);
                break;
            default:
                Log.d(TAG, message, error);
                break;
        }
    }
}
