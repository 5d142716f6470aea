/*
 * Static helpers that read the device's ANDROID_ID and store strings in the default shared
 * preferences; given a null Context, both return without doing anything.
 */
package com.quatelin.leapsdk.authentication.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class Utils {

    /**
     * SuppressLint silences lint's hardware-identifier warning; a null context yields null rather
     * than an exception.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context != null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    public static class PreferenceUtils {

        public static void saveString(final Context context,
                                      final String key,
                                      final String value) {

            if (context == null) {
                return;
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so no write failure reaches the caller.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(key, value)
                    .apply();
        }

        public static void setLastSuccessfulMVPD(final Context context,
                                                 final String mvpdName) {

            // Stored under the fixed key "last.successful.mvpd"; any reader must use the same key
            // string.
            saveString(context, "last.successful.mvpd", mvpdName);
        }
    }
}
