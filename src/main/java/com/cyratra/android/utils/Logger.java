/*
 * Static logger that writes to logcat when a message's level reaches the current threshold. Once a
 * MonitorManager is set, it also forwards every message there regardless of the threshold.
 */
package com.cyratra.android.utils;

import android.util.Log;

import androidx.annotation.IntRange;

import com.cyratra.android.MonitorManager;

public class Logger {
    /**
     * Lower Log constants are more verbose. A message prints when the threshold is at or below its
     * level, so the ERROR default prints only e.
     */
    private static int mCurrentLogLevel = Log.ERROR;

    private static MonitorManager mSdkMonitorManager;
    private static boolean sSdkMonitorLogLevel;

    public static void setSdkMonitorLevelActive() {
        // The flag is never cleared here, so afterwards setLogLevel can lower the threshold but
        // never raise it above DEBUG. For example, ERROR becomes DEBUG.
        sSdkMonitorLogLevel = true;
        setLogLevel(Math.min(Log.DEBUG, mCurrentLogLevel));
    }

    public static void setLogLevel(@IntRange(from = Log.VERBOSE, to = Log.ERROR) int logLevel) {
        if (sSdkMonitorLogLevel) {
            // Example: with monitoring active, setLogLevel(Log.ERROR) stores DEBUG, while
            // setLogLevel(Log.VERBOSE) stays VERBOSE.
            mCurrentLogLevel = Math.min(Log.DEBUG, logLevel);
        } else {
            mCurrentLogLevel = logLevel;
        }
    }

    public static int getLogLevel() {
        return mCurrentLogLevel;
    }

    public static void setSdkMonitorManager(MonitorManager sdkMonitorManager) {
        mSdkMonitorManager = sdkMonitorManager;
    }

    public static void e(String TAG, String s) {
        if (mCurrentLogLevel <= Log.ERROR) {
            Log.e(TAG, s);
        }
        if (mSdkMonitorManager != null) {
            monitorLog("E", TAG, s);
        }
    }

    public static void e(String TAG, String s, Throwable e) {
        if (mCurrentLogLevel <= Log.ERROR) {
            Log.e(TAG, s + ": " + e.getMessage());
        }
        if (mSdkMonitorManager != null) {
            // Logcat gets only the throwable's message, while the monitor gets its toString, which
            // adds the class name.
            monitorLog("E", TAG, s + " " + e.toString());
        }
    }

    public static void w(String TAG, String s) {
        if (mCurrentLogLevel <= Log.WARN) {
            Log.w(TAG, s);
        }
        if (mSdkMonitorManager != null) {
            monitorLog("W", TAG, s);
        }
    }

    public static void i(String TAG, String s) {
        if (mCurrentLogLevel <= Log.INFO) {
            Log.i(TAG, s);
        }
        if (mSdkMonitorManager != null) {
            monitorLog("I", TAG, s);
        }
    }

    public static void d(String TAG, String s) {
        if (mCurrentLogLevel <= Log.DEBUG) {
            Log.d(TAG, s);
        }
        if (mSdkMonitorManager != null) {
            monitorLog("D", TAG, s);
        }
    }

    private static void monitorLog(String logLevel, String TAG, String s) {
        // Line format is "<epoch millis> E/TAG: message" plus a newline. Callers check
        // mSdkMonitorManager first, since this method dereferences it.
        mSdkMonitorManager.sendLogMessage(System.currentTimeMillis() + " " + logLevel + "/" + TAG + ": " + s + "\n");
    }
}
