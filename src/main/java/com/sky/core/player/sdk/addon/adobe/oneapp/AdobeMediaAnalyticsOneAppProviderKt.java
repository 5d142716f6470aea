/*
 * Same not-available defaulting helper as AdobeMediaAnalyticsProviderKt, kept here because that
 * one is package-private and cannot be reached from this package.
 */
package com.sky.core.player.sdk.addon.adobe.oneapp;

import com.sky.core.player.sdk.addon.adobe.AdobeMediaConstants;

import java.util.Map;

public abstract class AdobeMediaAnalyticsOneAppProviderKt {
    // Null or empty values are stored as the "not available" marker
    static final String putAndDefaultToNA(Map<String, String> map, String key, String str) {
        if (str != null) {
            // A string of length zero is treated like null; whitespace-only text is kept.
            String it = str.length() == 0 ? null : str;
            if (it == null) {
                str = AdobeMediaConstants.NotAvailable.getValue();
            }
        } else {
            str = AdobeMediaConstants.NotAvailable.getValue();
        }
        // Overwrites any existing entry and returns the previous value, or null if the key was
        // new.
        return map.put(key, str);
    }
}
