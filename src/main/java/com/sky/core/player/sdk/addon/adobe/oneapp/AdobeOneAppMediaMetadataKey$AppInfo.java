/*
 * Enumerates application-info metadata fields, mapping each one to an all-lowercase key string.
 */
package com.sky.core.player.sdk.addon.adobe.oneapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeOneAppMediaMetadataKey$AppInfo {
    VideoApp("videoapp"),
    VideoPlatform("videoplatform");

    /**
     * Built once from values(), so entry order matches declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeOneAppMediaMetadataKey$AppInfo(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
