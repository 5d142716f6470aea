/*
 * Enumerates application-info metadata fields and maps each constant to its fixed key string,
 * which getKey returns.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$AppInfo {
    Name("appName"),
    Version("appVersion"),
    Platform("platform");

    /**
     * Built once from values(), so entry order matches declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeMediaMetadataKey$AppInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
