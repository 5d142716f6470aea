/*
 * Converts layout sizes and measure-spec modes to and from readable strings, and detects whether a
 * separate monitor package is installed.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class MonitorUtils {

    /**
     * Check if the sdk monitor is installed on the device
     *
     * @param context for package manager
     * @return true if the monitor package is installed
     */
    public static boolean isSdkMonitorInstalled(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            // getPackageInfo throws when the package is missing, so the catch is the not-installed
            // path.
            pm.getPackageInfo("com.cyratra.taboolasdkmonitor", PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String sizeToString(int size) {
        // LayoutParams sizes use negative sentinels for wrap and match; any other value prints as
        // its number.
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return "wrap_content";
        } else if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return "match_parent";
        } else {
            return String.valueOf(size);
        }
    }

    public static String measureSpecToString(int size) {
        // Expects a mode alone: a full MeasureSpec with size bits matches none and prints as a raw
        // number. UNSPECIFIED is 0, so input 0 prints as unspecified.
        if (size == View.MeasureSpec.EXACTLY) {
            return "MeasureSpec.EXACTLY";
        } else if (size == View.MeasureSpec.AT_MOST) {
            return "MeasureSpec.AT_MOST";
        } else if (size == View.MeasureSpec.UNSPECIFIED) {
            return "MEASURE_SPEC_UNSPECIFIED";
        } else {
            return String.valueOf(size);
        }
    }

    public static int stringToSize(@NonNull String size) {
        // Null or empty input returns 0. Names match case-insensitively, so "WRAP_CONTENT" gives
        // WRAP_CONTENT, while other text must parse as an integer or it throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(size)) {
            String lowerCaseSize = size.toLowerCase();
            if (TextUtils.equals("wrap_content", lowerCaseSize)) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (TextUtils.equals("match_parent", lowerCaseSize)) {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                return Integer.valueOf(size);
            }
        }
        return 0;
    }

}
