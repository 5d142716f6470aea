/*
 * Turns a JSON configuration string, parsed once in the constructor, into enable, debug and
 * verbose flags plus a buffer size and an event size, which callers read through the getters.
 * Analytics is enabled only when key "sa" is "on" or one of two fixed values that select debug or
 * verbose mode, and neither the API-level list "ob" nor the package list "ap" matches this device.
 * A parse error resets the enable flag, the debug flag and the buffer size to their defaults and
 * logs the error.
 */
package com.ixdenor.analytics.mobile.util;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

class AnalyticsConfig {
    /**
     * Stays false unless parseConfig accepts the config; getMode maps it to ON or OFF.
     */
    private boolean enabled = false;
    private boolean debugEnabled = false;
    private boolean verboseEnabled = false;
    private int bufferSize = 200;
    private int eventSize = 10;

    AnalyticsConfig(String cfg) {
        parseConfig(cfg);
    }

    private void parseConfig(String cfg) {
        // A null config keeps every default: disabled, buffer size 200, event size 10.
        if (cfg != null) {
            try {
                JSONObject json = new JSONObject(cfg);
                // getString throws when "sa" is missing, which lands in the catch and leaves
                // analytics off.
                String state = json.getString("sa");
                boolean debug = state.equals("604a83b052629a1904ef730d8e60eb7f987e3b41");
                boolean verbose = state.equals("8f1d08a2d6496191a5ebae8f0590f513e2619489");
                // A blocked device keeps all flags false but still reads "in" and "es" below.
                if ((state.equals("on") || debug || verbose) &&
                        !(isOsBlocked(json) || isAppBlocked(json))) {
                    enabled = true;
                    debugEnabled = debug;
                    verboseEnabled = verbose;
                    // Verbose implies debug, so isDebug is true whenever isVerbose is.
                    if (verbose) {
                        debugEnabled = true;
                    }
                }
                if (json.has("in")) {
                    int value = json.getInt("in");
                    // Out-of-range values are ignored rather than clamped: 50 or 2000 keep 200,
                    // while 500 is taken.
                    if (value >= 100 && value <= 1000) {
                        bufferSize = value;
                    }
                }
                if (json.has("es")) {
                    // No range check applies here; any integer is accepted.
                    eventSize = json.getInt("es");
                }
            } catch (Exception e) {
                // Needed because "in" may already have been applied before a later key such as
                // "es" failed.
                enabled = false;
                debugEnabled = false;
                bufferSize = 200;
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * True when any "ob" entry equals the device API level; a malformed list also counts as
     * blocked.
     */
    private boolean isOsBlocked(JSONObject json) {
        try {
            if (json.has("ob")) {
                JSONArray blockedOsList = json.getJSONArray("ob");
                int blockedOsListLength = blockedOsList.length();
                for (int i = 0; i < blockedOsListLength; i++) {
                    if (blockedOsList.getInt(i) ==
                            Build.VERSION.SDK_INT) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Compares each "ap" entry with the package name; unlike the API-level check, an error here is
     * logged and treated as not blocked.
     */
    private boolean isAppBlocked(JSONObject json) {
        try {
            if (json.has("ap")) {
                Environment env = Environment.getInstance();
                String pkg = env.getPackageName();
                JSONArray blockedAppList = json.getJSONArray("ap");
                int blockedAppListLength = blockedAppList.length();
                for (int i = 0; i < blockedAppListLength; i++) {
                    if (blockedAppList.getString(i).contentEquals(pkg)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    boolean isDebug() {
        return debugEnabled;
    }

    boolean isVerbose() {
        return verboseEnabled;
    }

    int getBufferSize() {
        return bufferSize;
    }

    int getEventSize() { return eventSize; }

    AnalyticsState.Mode getMode() {
        if (enabled) {
            return AnalyticsState.Mode.ON;
        } else {
            return AnalyticsState.Mode.OFF;
        }
    }
}
