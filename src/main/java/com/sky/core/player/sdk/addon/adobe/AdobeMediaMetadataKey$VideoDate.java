/*
 * Enumerates the date and time fields reported for a video, each mapped to a literal key string.
 */
package com.sky.core.player.sdk.addon.adobe;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdobeMediaMetadataKey$VideoDate {
    Date("videodate"),
    Day("videoday"),
    Hour("videohour"),
    Minute("videominute"),
    /**
     * Only this key is camel-cased; the other four are all lowercase.
     */
    TimeZone("videoTimeZone");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String key;

    private AdobeMediaMetadataKey$VideoDate(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }
}
