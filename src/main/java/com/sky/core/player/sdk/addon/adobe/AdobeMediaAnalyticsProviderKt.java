/*
 * Writes a string into a metadata map and substitutes the not-available constant's value when the
 * text is missing, so every key written this way holds a usable value.
 */
package com.sky.core.player.sdk.addon.adobe;

import java.util.Map;

public abstract class AdobeMediaAnalyticsProviderKt {
    // Null or empty values are stored as the "not available" marker
    static final String putAndDefaultToNA(Map<String, String> map, String key, String str) {
        if (str != null) {
            // Only length zero counts as empty, so whitespace-only text is stored unchanged.
            String it = str.length() == 0 ? null : str;
            if (it == null) {
                str = AdobeMediaConstants.NotAvailable.getValue();
            }
        } else {
            str = AdobeMediaConstants.NotAvailable.getValue();
        }
        // Map.put overwrites any existing entry and returns the previous value, or null if the key
        // was new.
        return map.put(key, str);
    }
}
