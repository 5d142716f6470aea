/*
 * Small string helpers: colorToHexString turns a packed color int into an rgb hex string, and
 * getSafeString maps null or empty to "".
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Transforms the color to an hex string
     *
     * @param color color as int
     * @return hex color
     */
    public static String colorToHexString(int color) {
        // a leading 1 bit keeps the rgb part at six digits, even for colors without alpha
        String colorString = Integer.toHexString((color & 0xFFFFFF) | 0x1000000);
        // Example: 0xFF00FF00 masks to 0x00FF00 and becomes 0x100FF00, "100ff00"; the last six
        // digits give "#00ff00", so alpha is dropped.
        return "#" + colorString.substring(colorString.length() - 6);
    }

    /**
     * Check it the given string is non null or non empty and return it otherwise returns empty "" string
     *
     * @param string the original string
     * @return non null or empty String
     */
    public static String getSafeString(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }
}
