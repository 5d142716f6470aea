/*
 * Reads string properties from a possibly null map, treating missing or empty values as the given
 * default.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class MapUtils {
    @NonNull
    public static String getValueOrDefault(@Nullable Map<String, String> props, String key, String defaultValue) {
        if (props != null && !props.isEmpty()) {
            String value = props.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return defaultValue;
    }

    public static boolean getValueOrDefault(Map<String, String> props, String key, boolean defaultValue) {
        // Case-insensitive: "TRUE" gives true, and any other text such as "yes" gives false.
        return Boolean.parseBoolean(getValueOrDefault(props, key, String.valueOf(defaultValue)));
    }

    public static int getValueOrDefault(Map<String, String> props, String key, int defaultValue) {
        // A non-numeric stored value throws NumberFormatException instead of using the default.
        return Integer.parseInt(getValueOrDefault(props, key, String.valueOf(defaultValue)));
    }
}
